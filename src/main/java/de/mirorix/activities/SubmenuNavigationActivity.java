/*
 * Base for menu screens built from a navigation tree. onCreate calls createNavigationTree once and
 * lists only the root's direct children. Each row is the default one-line layout, showing the
 * item's name with its icon at the start. A tap passes the item at that position to
 * onItemSelected, which the subclass implements.
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.mirorix.navigation.NavigationItem;

import java.util.List;

/**
 * Lists the entries below the root of the navigation tree the subclass creates, each with its
 * icon. A tapped entry goes to onItemSelected.
 */
public abstract class SubmenuNavigationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside this onCreate: a subclass that calls super.onCreate first has not yet run
        // the rest of its own onCreate when its tree is built.
        final List<NavigationItem> items = createNavigationTree().getChildren();
        // 8 dp converted to pixels and rounded; at density 2.0 that is 16 px between icon and
        // text.
        final int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<NavigationItem>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The default row is a TextView, and super.getView reuses convertView. The text is
                // set again because ArrayAdapter alone would show NavigationItem's toString.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIconResId(), 0, 0, 0);
                view.setCompoundDrawablePadding(padding);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // items is the same list the adapter shows, so the position maps straight to the
                // tapped item.
                onItemSelected(items.get(position));
            }
        });
        setContentView(list);
    }

    /**
     * Called once per onCreate. Only the children of the returned root are shown; the root itself
     * is not.
     */
    protected abstract NavigationItem createNavigationTree();

    public abstract void onItemSelected(NavigationItem item);
}
