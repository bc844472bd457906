/*
 * A bold TextView used as a section heading, padded 16 dp above and 8 dp below with no side
 * padding; because it is set in the constructor, this padding replaces any padding from the
 * layout.
 */
package de.mirorix.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import de.mirorix.util.DisplayUtils;

/**
 * The heading of a section of a screen.
 */
public class Separator extends TextView {

    public Separator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
        int padding = DisplayUtils.dpToPx(context, 8);
        setPadding(0, 2 * padding, 0, padding);
    }
}
