/*
 * Sends dialog and message requests on to the hosting activity, which must be a BaseActivity.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.mirorix.activities.BaseActivity;
import de.mirorix.dialogs.AlertDialogBuilder;
import de.mirorix.framework.IntentResults;

/**
 * A fragment of the app's screens: dialogs and messages go through its BaseActivity.
 */
public class BaseFragment extends Fragment {

    /**
     * The hosting activity; null while the fragment is not attached.
     */
    public Context getFragmentContext() {
        return getActivity();
    }

    /**
     * Works only while attached. When detached, getActivity is null and this call throws, as does
     * showMessage.
     */
    public void showDialog(AlertDialogBuilder builder, IntentResults.ResultListener listener) {
        ((BaseActivity) getActivity()).showDialog(builder, listener);
    }

    public void showMessage(int messageResId) {
        ((BaseActivity) getActivity()).showMessage(messageResId);
    }
}
