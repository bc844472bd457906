/*
 * Form screen for a shortcomings report: a title, a description field and a child
 * PhotoListFragment that holds the attached images. The image list survives recreation because it
 * is saved under "images" and handed to the new PhotoListFragment through its arguments. The send
 * menu item passes title, text and images to the host activity, which onAttach requires to
 * implement ShortcomingsDetectiveActionListener.
 */
package de.mirorix.tools;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.bundles.ImageList;
import de.mirorix.fragments.PhotoListFragment;

/**
 * Main fragment for the error hunter with a form for a shortcomings report and a list of attached photos.
 *
 */
public class ShortcomingsDetectiveFragment extends Fragment {

	private EditText descriptionField;

	private ShortcomingsDetectiveActionListener actionListener;

	private String relatedTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's send menu would never be inflated or receive clicks.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.shortcomings_detective_main, container, false);

		// The default keeps relatedTitle non-null when the argument is missing; the fragment must
		// still be created with arguments, or getArguments() is null here.
		relatedTitle = getArguments().getString("relatedObjectTitle", "");
		TextView titleView = (TextView) rootView.findViewById(R.id.shortcomings_detective_title);
		if (relatedTitle != null && relatedTitle.length() > 0) {
			titleView.setText(relatedTitle);
		} else {
			titleView.setVisibility(View.GONE);
		}

		descriptionField = (EditText) rootView.findViewById(R.id.shortcomings_detective_description);

		// create PhotoListFragment instance
		Bundle bundle = new Bundle();
		bundle.putBoolean("showSourceInfo", false);
		// On recreation the images saved in onSaveInstanceState are passed to the new photo list,
		// so attachments aren't lost on rotation.
		if (savedInstanceState != null) {
			bundle.putParcelable("images", savedInstanceState.getParcelable("images"));
		}

		PhotoListFragment photoListFragment = new PhotoListFragment();
		photoListFragment.setArguments(bundle);

		// The class-name tag is what getImages uses to find this child again.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.photo_fragment_container, photoListFragment, PhotoListFragment.class.getName()).commit();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Depends on the child photo fragment still being attached, since getImages looks it up
		// and casts it.
		outState.putParcelable("images", getImages());

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.send_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case R.id.send_menu_item:
			// Sends the current field contents as a plain string; an empty description is passed
			// on as "".
			actionListener.onReportSubmitted(relatedTitle, descriptionField.getText().toString(), getImages());
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// Fails attachment right away with a clear message if the host activity can't receive
			// the report callbacks.
			actionListener = (ShortcomingsDetectiveActionListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement ShortcomingsDetectiveActionListener");
		}
	}

	private ImageList getImages() {
		Fragment fragment = getChildFragmentManager().findFragmentByTag(PhotoListFragment.class.getName());
		return ((PhotoListFragment) fragment).getImages();
	}

}
