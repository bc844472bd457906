/*
 * Login flow fragments keep their host activity as the LoginView they call back.
 */
package de.mirorix.community;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the login flow's fragments: their host, the login flow's LoginView, is the listener
 * they report to.
 */
public class AuthBaseFragment extends Fragment {

    protected LoginView listener;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement LoginView, or this cast throws ClassCastException on attach.
        listener = (LoginView) context;
    }
}
