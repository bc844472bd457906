/*
 * Gives a screen its content layout through a view holder and routes dialog answers.
 * BaseActivity's result callback is forwarded to onDialogResult, whose default returns to
 * BaseActivity's own handling, so subclasses override only onDialogResult.
 */
package de.mirorix.base;

import android.content.Intent;
import android.view.ViewGroup;

import de.mirorix.activities.BaseActivity;
import de.mirorix.dialogs.AlertDialogBuilder;
import de.mirorix.framework.IntentResults;
import de.mirorix.framework.ViewHolder;

/**
 * A screen of one content layout that asks the user through dialogs. The answers of dialogs shown
 * with a request code arrive in {@link #onDialogResult(int, IntentResults.ResultCode, Intent)}.
 */
public class BaseDialogActivity extends BaseActivity {

    /**
     * Makes the layout the screen's content and returns it for looking up its views.
     */
    public ViewHolder setContentLayout(int layoutResId) {
        ViewHolder holder = ViewHolder.inflate(layoutResId, getLayoutInflater(),
                (ViewGroup) findViewById(android.R.id.content));
        setContentView(holder.getRoot());
        return holder;
    }

    /**
     * Dialogs (dialog fragments too) can be shown while the screen is in the foreground.
     */
    public boolean canShowDialogs() {
        // Both checks must pass; if either is false, no dialog may be shown.
        return isActive() && isActivityAlive();
    }

    public void showListDialog(AlertDialogBuilder builder, IntentResults.ResultListener listener) {
        // The answer goes to the given listener and never through onDialogResult.
        showAlertDialog(builder, listener);
    }

    public void showConfirmDialog(int requestCode, int titleResId, int messageResId, int positiveResId,
            int negativeResId, boolean cancelable) {
        showDialog(requestCode, titleResId, messageResId, positiveResId, negativeResId, cancelable);
    }

    @Override
    public boolean onResult(int requestCode, IntentResults.ResultCode resultCode, Intent data) {
        // Every result BaseActivity delivers passes here, so onDialogResult sees the request codes
        // of all dialogs shown with one.
        return onDialogResult(requestCode, resultCode, data);
    }

    /**
     * Returns whether the answer was handled; subclasses handle their request codes and pass the
     * others on.
     */
    public boolean onDialogResult(int requestCode, IntentResults.ResultCode resultCode, Intent data) {
        // super here is BaseActivity, so this never loops back into onResult; an override that
        // calls super for codes it does not know ends up here.
        return super.onResult(requestCode, resultCode, data);
    }
}
