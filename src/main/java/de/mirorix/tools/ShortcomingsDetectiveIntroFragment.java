/*
 * Intro screen for the shortcomings report: shows an optional header text and header image, and
 * its next button tells the host activity to move on through ShortcomingsDetectiveActionListener.
 */
package de.mirorix.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.util.AssetUtils;

/**
 * Fragment with an introduction screen for the error hunter.
 *
 */
public class ShortcomingsDetectiveIntroFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.shortcomings_detective_first, container, false);

		TextView titleView = (TextView) rootView.findViewById(R.id.shortcomings_detective_first_title);
		// Arguments are optional; without them the title keeps the layout's text.
		if (getArguments() != null) {
			titleView.setText(getArguments().getString("headerText"));
		}

		rootView.findViewById(R.id.shortcomings_detective_next_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShortcomingsDetectiveActionListener) getActivity()).onNextClicked();
			}

		});

		ImageView headerView = (ImageView) rootView.findViewById(R.id.shortcomings_detective_first_image);
		String headerImagePath = AssetUtils.getImageAssetPath(getActivity(), "SignErrorReportIntroHeader.png");
		// The header image is set only when the asset exists; otherwise the layout's image stays.
		if (headerImagePath != null) {
			headerView.setImageDrawable(AssetUtils.loadDrawable(getActivity(), headerImagePath));
		}

		return rootView;
	}

}
