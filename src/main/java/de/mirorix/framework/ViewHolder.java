/*
 * Wraps one inflated view tree and finds child views by id within it.
 */
package de.mirorix.framework;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * An inflated layout and lookups of the views inside it.
 */
public class ViewHolder {
    private final View root;

    public ViewHolder(View root) {
        this.root = root;
    }

    /**
     * Inflated with the container's layout parameters but not attached to it.
     */
    public static ViewHolder inflate(int layoutResId, LayoutInflater inflater, ViewGroup container) {
        // The caller must attach the root to a parent itself.
        return new ViewHolder(inflater.inflate(layoutResId, container, false));
    }

    public View getRoot() {
        return root;
    }

    public View findView(int id) {
        return root.findViewById(id);
    }

    public EditText findEditText(int id) {
        // Gives null if no view has this id, and throws ClassCastException if the view found is
        // not an EditText.
        return (EditText) root.findViewById(id);
    }
}
