package de.mirorix.fragments;

/**
 * The map shown as a tab of a screen.
 */
public class MapTabFragment extends MapFragment {
}
