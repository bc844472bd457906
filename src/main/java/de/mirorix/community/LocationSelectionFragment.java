/*
 * Shows the currently chosen map location and embeds a LocationPickerFragment beneath it. The
 * MapLocation comes from saved state, or from the arguments on first creation, and is saved again
 * in onSaveInstanceState. The label row is hidden while the location is missing or unset.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.bundles.MapLocation;
import de.mirorix.fragments.LocationPickerFragment;

public class LocationSelectionFragment extends Fragment
{
	private LinearLayout locationLayout;
	private TextView currentLocationText;

	private MapLocation mapLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.condition_location_fragment, container, false);

		locationLayout = (LinearLayout) view.findViewById(R.id.location_selection_current_location_layout);
		currentLocationText = (TextView) view.findViewById(R.id.location_selection_current_location);

		// Saved state wins over the arguments, so a recreated fragment keeps its own location
		// rather than the initial one.
		if (savedInstanceState != null)
		{
			restoreLocation(savedInstanceState);
		}
		else
		{
			restoreLocation(getArguments());
		}

		// pass the current location on to the picker
		Bundle bundle = saveLocation(new Bundle());
		// The picker receives the same "mapLocation" key plus the text resource for its open-map
		// action.
		bundle.putInt("openmaptext", R.string.Standort_in_Karte_setzen);

		LocationPickerFragment pickerFragment = new LocationPickerFragment();
		pickerFragment.setArguments(bundle);
		// replace swaps any existing picker in the container instead of adding a second one.
		getChildFragmentManager().beginTransaction().replace(R.id.location_selection_fragment_container, pickerFragment).commit();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		saveLocation(outState);
		super.onSaveInstanceState(outState);
	}

	private Bundle saveLocation(Bundle bundle)
	{
		bundle.putParcelable("mapLocation", mapLocation);
		return bundle;
	}

	private void restoreLocation(Bundle bundle)
	{
		if (bundle != null)
		{
			mapLocation = bundle.getParcelable("mapLocation");
			updateLocationView();
		}
	}

	private void updateLocationView()
	{
		// Skipped until the view exists.
		if (locationLayout != null)
		{
			if (mapLocation == null || !mapLocation.isSet())
			{
				locationLayout.setVisibility(View.GONE);
			}
			else
			{
				locationLayout.setVisibility(View.VISIBLE);
				currentLocationText.setText(mapLocation.getLabel());
			}
		}
	}
}
