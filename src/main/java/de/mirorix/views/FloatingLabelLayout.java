/*
 * Builds a vertical pair of a TextView label and an EditText from the layout's hint and inputType
 * attributes, read in one styled-attribute lookup. Callers reach the field through getEditText.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text field with its label (android:hint) above it; android:inputType is the field's.
 */
public class FloatingLabelLayout extends LinearLayout {
    private final EditText editText;

    public FloatingLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Indices into the TypedArray follow this array's order, 0 for hint and 1 for inputType,
        // so reordering the array breaks both reads below.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint, android.R.attr.inputType});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        addView(label);
        editText = new EditText(context);
        // Without an inputType attribute the field falls back to plain text input.
        editText.setInputType(a.getInt(1, android.text.InputType.TYPE_CLASS_TEXT));
        addView(editText);
        // Recycled only after both reads, since the TypedArray must not be used afterwards.
        a.recycle();
    }

    public EditText getEditText() {
        return editText;
    }
}
