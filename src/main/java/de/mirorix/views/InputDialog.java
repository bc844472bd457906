/*
 * Builder for a dialog with one text field. The setters only store resource ids and limits, and
 * show reads them once to build the EditText and the AlertDialog, so every setter must run before
 * show. Once the dialog is up, the positive button stays disabled until the trimmed text reaches
 * minLength, and a TextWatcher re-checks this on every edit. The positive button hands the trimmed
 * text to the listener, and the negative button only closes the dialog.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import de.mirorix.alpregio.Angebote.R;

/**
 * A dialog asking for one line of text. Its button is enabled once the text has the minimum
 * length; the listener gets the text entered, trimmed.
 */
public class InputDialog {

    public interface Listener {
        void onInput(String text);
    }

    private final Context context;
    private final Listener listener;
    private int titleResId;
    private int hintResId;
    /**
     * Only the button text has a default, ok; title and hint must be set by the caller.
     */
    private int positiveResId = R.string.ok;
    private int textSizeUnit;
    private float textSize;
    /**
     * A value of 0 or less enables the button from the start, even for empty input.
     */
    private int minLength;

    private InputDialog(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static InputDialog create(Context context, Listener listener) {
        return new InputDialog(context, listener);
    }

    public InputDialog setTitle(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public InputDialog setHint(int hintResId) {
        this.hintResId = hintResId;
        return this;
    }

    public InputDialog setPositiveButton(int textResId) {
        this.positiveResId = textResId;
        return this;
    }

    /**
     * Size of the text entered, in a TypedValue unit (2 is sp).
     */
    public InputDialog setTextSize(int unit, float size) {
        this.textSizeUnit = unit;
        this.textSize = size;
        return this;
    }

    public InputDialog setMinLength(int minLength) {
        this.minLength = minLength;
        return this;
    }

    public void show() {
        final EditText input = new EditText(context);
        input.setSingleLine();
        input.setHint(hintResId);
        // A size of 0, the unset value, keeps the EditText's default text size.
        if (textSize > 0) {
            input.setTextSize(textSizeUnit, textSize);
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(titleResId).setView(input)
                .setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onInput(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.Abbrechen, null).show();
        // The button exists only once the dialog is shown, so it is looked up after show().
        final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Sets the state for the still empty field: with minLength 3 the button starts disabled,
        // with 0 it starts enabled.
        positive.setEnabled(minLength <= 0);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts trimmed characters, so with minLength 3 the text "  ab " (2 after
                // trimming) keeps the button disabled and "abc" enables it.
                positive.setEnabled(s.toString().trim().length() >= minLength);
            }
        });
    }
}
