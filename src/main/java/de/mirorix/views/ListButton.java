/*
 * A Button built with the platform borderless style as its default style attribute, its text
 * aligned to the start and centred vertically so it reads as a row of a list.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button shown as an entry of a list: text on the left, no button frame.
 */
public class ListButton extends Button {

    public ListButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
        setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
    }
}
