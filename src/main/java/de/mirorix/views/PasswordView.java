/*
 * A vertical pair of password-type EditTexts, the new password and its repetition, each with a
 * string getter and setter. The view does not compare the two; callers read both and decide.
 */
package de.mirorix.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.mirorix.alpregio.Angebote.R;

/**
 * A new password and its repetition.
 */
public class PasswordView extends LinearLayout {
    private final EditText password;
    private final EditText passwordRepeated;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        password = addField(context, R.string.Neues_Passwort);
        passwordRepeated = addField(context, R.string.Passwort_wiederholen);
    }

    private EditText addField(Context context, int hint) {
        EditText field = new EditText(context);
        field.setHint(hint);
        // Needs both the class and the variation bits: the variation alone would not select text
        // input.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(field);
        return field;
    }

    public String getPassword() {
        // Returns the text as entered, not trimmed; an empty field gives an empty string.
        return password.getText().toString();
    }

    public void setPassword(String text) {
        password.setText(text);
    }

    public String getPasswordRepeated() {
        return passwordRepeated.getText().toString();
    }

    public void setPasswordRepeated(String text) {
        passwordRepeated.setText(text);
    }
}
