/*
 * Builds one scrolling column of check boxes from the MenuTree, two levels deep: a child that has
 * children becomes a bold header followed by its own children, and deeper levels are not shown.
 * Every check writes into its tree node, and the result intent is reset after each change and once
 * at creation, so the activity's result always carries the current tree.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.mirorix.bundles.MenuTree;

/**
 * Lets the user check entries of the "menu_tree" extra, several at a time. A top-level entry with
 * children is a group headed by its title, one without is an entry of its own. Leaving the screen
 * returns the tree with the checks as the "menu_tree" extra, with RESULT_OK.
 */
public class GroupedMenuActivity extends BaseActivity {
    private static final String EXTRA_MENU_TREE = "menu_tree";

    private MenuTree tree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the checks made so far are kept.
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // The extra is required; without it tree is null and the next line throws.
        tree = source.getParcelable(EXTRA_MENU_TREE);
        if (tree.getTitle() != null) {
            setActivityTitle(tree.getTitle());
        }

        LinearLayout entries = new LinearLayout(this);
        entries.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels with the display density; for example, it is 42 px at density
        // 2.625.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        entries.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < tree.getChildCount(); i++) {
            MenuTree child = tree.getChild(i);
            if (child.getChildCount() > 0) {
                TextView header = new TextView(this);
                header.setText(child.getTitle());
                header.setTypeface(Typeface.DEFAULT_BOLD);
                // Top padding only, to separate each group from what comes before it.
                header.setPadding(0, padding, 0, 0);
                entries.addView(header);
                for (int j = 0; j < child.getChildCount(); j++) {
                    entries.addView(createEntry(child.getChild(j)));
                }
            } else {
                entries.addView(createEntry(child));
            }
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(entries);
        setContentView(scrollView);

        // Set at once, so leaving without any change still returns RESULT_OK with the tree.
        updateResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tree holds the checks, so saving it keeps them through recreation.
        outState.putParcelable(EXTRA_MENU_TREE, tree);
    }

    private CheckBox createEntry(final MenuTree entry) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(entry.getTitle());
        // The box is checked before the listener is attached, so this initial state does not fire
        // onCheckedChanged.
        checkBox.setChecked(entry.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                entry.setChecked(isChecked);
                updateResult();
            }
        });
        return checkBox;
    }

    private void updateResult() {
        // Replaced on every change, so the result holds the tree with all the checks made so far.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MENU_TREE, tree));
    }
}
