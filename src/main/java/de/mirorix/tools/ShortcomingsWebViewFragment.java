/*
 * Loads a shortcomings page into a ConfirmWebView and treats a click on it as the next step,
 * reported to the host activity.
 */
package de.mirorix.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.util.WebViewLoader;
import de.mirorix.views.ConfirmWebView;

public class ShortcomingsWebViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.shortcomings_webview_fragment, container, false);

		ConfirmWebView webView = (ConfirmWebView) rootView.findViewById(R.id.shortcomings_webview);
		// Arguments must be set; without a URL nothing is loaded but the click still works.
		String shortcomingsUrl = getArguments().getString("shortcomings_url");
		if (shortcomingsUrl != null) {
			new WebViewLoader(getActivity()).load(shortcomingsUrl, webView);
		}

		webView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShortcomingsDetectiveActionListener) getActivity()).onNextClicked();
			}

		});

		return rootView;
	}

}
