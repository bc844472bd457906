/*
 * Keeps two lifecycle flags: active holds between onResume and onPause, and destroyed is set in
 * onDestroy, which also dismisses the progress dialog. Every dialog method checks isActivityAlive
 * first, so nothing is shown on a finishing or destroyed screen. The progress dialog and the
 * loading overlay are each held in a field, so there is at most one of each and the hide methods
 * can find it. Permission answers go to Permissions before they reach the framework.
 */
package de.mirorix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.common.util.Tasks;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.Permissions;
import de.mirorix.dialogs.AlertDialogBuilder;
import de.mirorix.framework.IntentResults;

/**
 * Base of the app's screens: knows whether it is in the foreground, shows alert dialogs, a
 * progress dialog and messages, and asks for runtime permissions. Dialogs shown with a request
 * code instead of a listener answer through {@link #onResult(int, IntentResults.ResultCode, Intent)}.
 */
public class BaseActivity extends AppCompatActivity implements IntentResults.ResultListener {
    /**
     * True from onResume until onPause, so it tells whether the screen is in the foreground.
     */
    private boolean active;
    /**
     * Set in onDestroy and never reset; isFinishing alone misses a destroy caused by a
     * configuration change.
     */
    private boolean destroyed;
    /**
     * The one progress dialog, or null; showProgress reuses it while it is showing, and
     * hideProgress clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * The overlay added to the content view, or null; while it is set, showLoadingOverlay adds no
     * second one.
     */
    private View loadingOverlay;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        // Cleared first, so isActive is already false for the rest of the pause.
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction; a dialog left attached to a destroyed
        // activity would leak its window.
        hideProgress();
        destroyed = true;
        super.onDestroy();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Whether the screen can still show something: it is neither finishing nor destroyed.
     */
    public boolean isActivityAlive() {
        return !isFinishing() && !destroyed;
    }

    public void setActivityTitle(CharSequence title) {
        setTitle(title);
    }

    /**
     * Answers of the dialogs shown with a request code. Returns whether the answer was handled;
     * subclasses handle their request codes and pass the others on.
     */
    @Override
    public boolean onResult(int requestCode, IntentResults.ResultCode resultCode, Intent data) {
        return false;
    }

    /**
     * Shows the dialog and tells the listener its outcome (a cancel is NEGATIVE). Nothing is shown
     * once the screen is finishing.
     */
    public void showAlertDialog(AlertDialogBuilder builder, IntentResults.ResultListener listener) {
        if (isActivityAlive()) {
            // Built with request code 0 and the caller's listener rather than this screen.
            builder.build(this, 0, listener).show();
        }
    }

    /**
     * Same as showAlertDialog; both overloads named showAlert and showDialog lead to it.
     */
    public void showAlert(AlertDialogBuilder builder, IntentResults.ResultListener listener) {
        showAlertDialog(builder, listener);
    }

    public void showDialog(AlertDialogBuilder builder, IntentResults.ResultListener listener) {
        showAlertDialog(builder, listener);
    }

    /**
     * A question with two buttons; the answer comes to onResult under the request code.
     */
    public void showDialog(int requestCode, int titleResId, int messageResId, int positiveResId, int negativeResId,
            boolean cancelable) {
        if (isActivityAlive()) {
            // This screen is passed as the listener, so the answer reaches onResult under
            // requestCode.
            AlertDialogBuilder.create().title(titleResId).message(messageResId).positiveButton(positiveResId)
                    .negativeButton(negativeResId).cancelable(cancelable).build(this, requestCode, this).show();
        }
    }

    /**
     * A hint with one button; its closing comes to onResult under the request code.
     */
    public void showHint(int requestCode, int messageResId, int buttonResId) {
        if (isActivityAlive()) {
            AlertDialogBuilder.create().message(messageResId).positiveButton(buttonResId).cancelable(true)
                    .build(this, requestCode, this).show();
        }
    }

    /**
     * A title and a message with an OK button.
     */
    public void showAlert(int titleResId, int messageResId) {
        if (isActivityAlive()) {
            // Built with request code 0 and no listener, so nothing is told when it closes.
            AlertDialogBuilder.create().title(titleResId).message(messageResId).positiveButton(android.R.string.ok)
                    .cancelable(true).build(this, 0, null).show();
        }
    }

    /**
     * An error is shown as a plain alert with an OK button.
     */
    public void showErrorDialog(int titleResId, int messageResId) {
        showAlert(titleResId, messageResId);
    }

    /**
     * A short message that goes away by itself.
     */
    public void showMessage(int messageResId) {
        Tasks.showToast(this, messageResId);
    }

    public void showMessage(String message) {
        Tasks.showToast(this, message);
    }

    /**
     * The progress dialog with the default loading message; the user cannot cancel it.
     */
    public void showProgress() {
        showProgress(R.string._Wird_geladen_____, false);
    }

    /**
     * Shows the progress dialog, or changes the message of the one shown.
     */
    public void showProgress(int messageResId, boolean cancelable) {
        // A dialog that is already showing is updated in place, so repeated calls never stack
        // dialogs; this path skips the alive check because it creates nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(messageResId));
            progressDialog.setCancelable(cancelable);
        } else if (isActivityAlive()) {
            // Indeterminate, with an empty title; the new dialog replaces whatever reference the
            // field held before.
            progressDialog = ProgressDialog.show(this, "", getString(messageResId), true, cancelable);
        }
    }

    /**
     * The progress dialog while anything loads (a screen's LoadingIndicator).
     */
    public void onLoadingChanged(int loadingCount) {
        // Example: a count going 2, 1, 0 keeps one dialog shown until 0 hides it; a negative count
        // also hides it.
        if (loadingCount > 0) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    public void hideProgress() {
        // Does nothing when no dialog was shown; otherwise it dismisses the dialog only if it is
        // still showing, then drops the reference so the next showProgress creates a new one.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * showLoadingMessage and dismissLoading are aliases of showProgress, with a non-cancelable
     * dialog, and of hideProgress.
     */
    public void showLoadingMessage(int messageResId) {
        showProgress(messageResId, false);
    }

    public void dismissLoading() {
        hideProgress();
    }

    /**
     * The listener is told at once when the permission is held, otherwise after the user answered.
     */
    public void requestPermission(Permissions.PermissionType type, Permissions.PermissionListener listener) {
        Permissions.request(this, type, listener);
    }

    /**
     * Runs the callback once the permission is granted.
     */
    public void runWithPermission(Permissions.PermissionType type, Permissions.PermissionCallback callback) {
        // A PermissionCallback is a kind of PermissionListener, so it is passed straight on.
        requestPermission(type, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permissions gets the answer first; only a request it does not claim goes on to the
        // framework.
        if (!Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // --- loading overlay and progress in the action bar ---

    /**
     * A veil with a spinner over the screen's content; it takes the touches until hidden.
     */
    public void showLoadingOverlay() {
        // At most one overlay: a second call while one is shown does nothing.
        if (loadingOverlay == null) {
            FrameLayout overlay = new FrameLayout(this);
            overlay.setBackgroundColor(0x99FFFFFF);
            // Clickable, so touches stop at the overlay instead of reaching the content below it.
            overlay.setClickable(true);
            // The spinner keeps its own size and is centered in the overlay.
            overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) findViewById(android.R.id.content)).addView(overlay);
            loadingOverlay = overlay;
        }
    }

    public void hideLoadingOverlay() {
        // Removes the overlay from whichever parent holds it; nothing happens when none is shown.
        if (loadingOverlay != null) {
            ((ViewGroup) loadingOverlay.getParent()).removeView(loadingOverlay);
            loadingOverlay = null;
        }
    }

    /**
     * A small spinner at the end of the action bar while something loads in the background.
     */
    public void setToolbarProgress(boolean visible) {
        // Without an action bar the call does nothing.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                // Each call with visible set puts a new spinner in place of any custom view, at
                // the end of the bar and centered vertically.
                actionBar.setCustomView(new ProgressBar(this, null, android.R.attr.progressBarStyleSmall),
                        new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
            }
            // Hiding only turns off custom-view display; the spinner stays set as the custom view
            // until a later show replaces it.
            actionBar.setDisplayShowCustomEnabled(visible);
        }
    }
}
