/*
 * Renders a MenuTree as a vertical list of TextViews. The setters configure the view and must all
 * run before addTo or showIn, which walks the tree once, adds one entry per node and then attaches
 * this view to the given layout. Nodes with children become bold headers, or nothing when flat,
 * followed recursively by their own entries, and leaves become plain entries. Taps reach the
 * listener only when the view is editable.
 */
package de.mirorix.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.bundles.MenuTree;

/**
 * Shows the entries of a menu tree as a list: groups headed by their titles, or flat. An
 * editable one tells its listener which entry was tapped.
 */
public class MenuTreeView extends LinearLayout {

    public interface OnTreeSelectListener {
        void onTreeSelect(MenuTree node);
    }

    /**
     * Must be set before addTo; the root itself is never shown, only its descendants.
     */
    private MenuTree tree;
    private boolean flat;
    private boolean editable;
    /**
     * Total vertical gap per entry, split evenly above and below it.
     */
    private int itemSpacing;
    private OnTreeSelectListener listener;

    public MenuTreeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MenuTreeView setMenuTree(MenuTree tree) {
        this.tree = tree;
        return this;
    }

    public MenuTreeView setTree(MenuTree tree) {
        return setMenuTree(tree);
    }

    /**
     * Entries of all groups in one list, without the group titles.
     */
    public MenuTreeView setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MenuTreeView setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    public MenuTreeView setItemSpacing(int pixels) {
        itemSpacing = pixels;
        return this;
    }

    public MenuTreeView setItemPadding(int pixels) {
        return setItemSpacing(pixels);
    }

    public MenuTreeView setOnTreeSelectListener(OnTreeSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void addTo(ViewGroup layout) {
        addEntries(tree);
        layout.addView(this);
    }

    public void showIn(ViewGroup layout) {
        addTo(layout);
    }

    /**
     * Walks depth-first in child order, so a group's header comes directly before its entries:
     * root → [A → [a1, a2], b] gives A (bold), a1, a2, b, and flat gives a1, a2, b.
     */
    private void addEntries(MenuTree node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            MenuTree child = node.getChild(i);
            // A node counts as a group only if it has children, so an empty group is shown as an
            // ordinary entry.
            if (child.getChildCount() > 0) {
                if (!flat) {
                    TextView header = createEntry(child);
                    header.setTypeface(Typeface.DEFAULT_BOLD);
                    addView(header);
                }
                addEntries(child);
            } else {
                addView(createEntry(child));
            }
        }
    }

    private TextView createEntry(final MenuTree node) {
        TextView entry = new TextView(getContext());
        entry.setText(node.getTitle());
        // Integer division: a spacing of 9 gives 4 on each side, so an odd value loses one pixel.
        entry.setPadding(0, itemSpacing / 2, 0, itemSpacing / 2);
        // Headers are built here too, so a selectable group header is clickable as well; views
        // that are not editable attach no listener at all.
        if (editable && node.isSelectable()) {
            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it may be set or replaced after the
                    // entries are built.
                    if (listener != null) {
                        listener.onTreeSelect(node);
                    }
                }
            });
        }
        return entry;
    }
}
