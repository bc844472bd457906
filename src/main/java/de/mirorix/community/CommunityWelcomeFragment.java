/*
 * Inflates the community welcome layout and wires its confirmation button to call
 * requestConfirmation on the listener inherited from AuthBaseFragment.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.views.ListButton;

/**
 * Fragment that displays welcome page.
 */
public class CommunityWelcomeFragment extends AuthBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.community_welcome_fragment, container, false);
        // The cast assumes the layout declares this id as a ListButton.
        final ListButton button = (ListButton) view.findViewById(R.id.welcome_request_confirmation);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.requestConfirmation();
            }
        });
        return view;
    }

}
