/*
 * A horizontal row made of a vertical column, which holds the title and a sub text and takes all
 * spare width, and a value text at the end. All texts duplicate the row's state, so pressed,
 * enabled and similar states set on the row show in their text colours. The sub text falls back to
 * the empty-selection hint and is hidden when both are empty.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A clickable row: its text (android:text) with the current choice as sub text below, and a value
 * at the end. Its texts look disabled with it.
 */
public class SelectionButton extends LinearLayout {
    private final TextView titleView;
    private final TextView subTextView;
    private final TextView valueTextView;
    private CharSequence emptySelectionHint;

    public SelectionButton(Context context) {
        this(context, null);
    }

    public SelectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels, e.g. 36 px at density 3.0; the cast truncates any fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // The inner column must duplicate state as well, or the texts inside it would only see the
        // column's state and not the row's.
        texts.setDuplicateParentStateEnabled(true);
        // Reads android:text from the layout; the one-argument constructor passes null attrs,
        // which leaves the title empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
        titleView = createText(context, android.R.style.TextAppearance_Medium, a.getText(0));
        texts.addView(titleView);
        a.recycle();
        // The sub text starts empty and visible until setSubText is called.
        subTextView = createText(context, android.R.style.TextAppearance_Small, null);
        texts.addView(subTextView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueTextView = createText(context, android.R.style.TextAppearance_Small, null);
        addView(valueTextView);
    }

    private static TextView createText(Context context, int appearance, CharSequence text) {
        TextView view = new TextView(context);
        TextViewCompat.setTextAppearance(view, appearance);
        view.setDuplicateParentStateEnabled(true);
        view.setText(text);
        return view;
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * An empty sub text shows this hint instead.
     */
    public void setEmptySelectionHint(CharSequence hint) {
        // Takes effect with the next setSubText call; the sub text already shown is left as it is.
        emptySelectionHint = hint;
    }

    public void setSubText(CharSequence text) {
        // Null and empty both count as no selection.
        if (TextUtils.isEmpty(text)) {
            text = emptySelectionHint;
        }
        subTextView.setText(text);
        // GONE rather than INVISIBLE, so with neither text nor hint the column shrinks to the
        // title alone.
        subTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setSelector(Drawable selector) {
        setBackground(selector);
    }

    public void setValueText(CharSequence text) {
        valueTextView.setText(text);
    }
}
