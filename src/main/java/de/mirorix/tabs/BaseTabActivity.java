/*
 * Keeps an ordered list of tab specs, a set of hidden keys and the selected key, and mirrors them
 * in a strip of TextViews built from the specs. addTabs creates every tab's fragment at once, adds
 * it to the content frame under the tab's key and detaches it. showTab then swaps which fragment
 * is attached and tells the listeners. The specs, hidden keys, selected key and strip visibility
 * go into the saved instance state and come back in onCreate, while the fragment manager brings
 * back the fragments itself. onCreate must run before the other methods, since the strip is looked
 * up there.
 */
package de.mirorix.tabs;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Angebote.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A screen of tabs: a strip with one entry per {@link TabSpec} above a content frame that shows
 * the fragment of the selected tab. Each tab's fragment is tagged with the tab's key; a tab left is
 * detached, so its fragment is kept and found by its key.
 */
public abstract class BaseTabActivity extends BaseActivity {

    /**
     * Told the key of the newly selected tab.
     */
    public interface TabListener {
        void onTabChanged(String key);
    }

    /**
     * The order here is the order of the strip's children: updateTabStrip pairs child i with
     * tabs.get(i).
     */
    private final List<TabSpec> tabs = new ArrayList<>();
    /**
     * Keys taken out of the strip; they stay in tabs and keep their fragments, and
     * selectTabByIndex skips them.
     */
    private final Set<String> hiddenTabs = new HashSet<>();
    /**
     * A list, so listeners are told in the order they registered; registerTabListener keeps out
     * duplicates.
     */
    private final List<TabListener> tabListeners = new ArrayList<>();
    private LinearLayout tabStrip;
    /**
     * Set only by showTab, which ignores unknown keys, and by the restore in onCreate.
     */
    private String currentTabKey;
    /**
     * Saved with the state, so a hidden strip stays hidden after the screen is recreated.
     */
    private boolean tabsVisible = true;

    /**
     * The screen's layout; it holds the tab strip {@code R.id.tabs} (a LinearLayout) and the tab
     * content frame {@code R.id.tab_content}.
     */
    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // The layout's R.id.tabs must be a LinearLayout, since buildTabStrip adds weighted
        // children to it.
        tabStrip = (LinearLayout) findViewById(R.id.tabs);

        // The fragment manager restores the fragments; the tabs are restored here.
        if (savedInstanceState != null && savedInstanceState.containsKey("tabs")) {
            // Each bundle holds the title, key, class and args written by onSaveInstanceState; the
            // specs are rebuilt in the saved order, so the strip looks as before.
            for (Bundle saved : savedInstanceState.<Bundle>getParcelableArrayList("tabs")) {
                @SuppressWarnings("unchecked")
                Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) saved.getSerializable("class");
                tabs.add(new TabSpec(saved.getString("title"), saved.getString("key"), fragmentClass,
                        saved.getBundle("args")));
            }
            hiddenTabs.addAll(savedInstanceState.getStringArrayList("hiddenTabs"));
            currentTabKey = savedInstanceState.getString("currentTab");
            // Goes through setTabsVisible rather than the field alone, so the strip's visibility
            // is applied too.
            setTabsVisible(savedInstanceState.getBoolean("tabsVisible"));
            // Only the strip is rebuilt here; no fragments are created, because the fragment
            // manager restores them under their keys.
            buildTabStrip();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<Bundle> saved = new ArrayList<>();
        for (TabSpec spec : tabs) {
            Bundle tab = new Bundle();
            tab.putString("title", spec.title);
            tab.putString("key", spec.key);
            // Class implements Serializable, so it fits the bundle, and onCreate casts it back to
            // a fragment class.
            tab.putSerializable("class", spec.fragmentClass);
            tab.putBundle("args", spec.args);
            saved.add(tab);
        }
        outState.putParcelableArrayList("tabs", saved);
        // Copied into a list because the bundle takes string lists; the order of hidden keys does
        // not matter.
        outState.putStringArrayList("hiddenTabs", new ArrayList<>(hiddenTabs));
        outState.putString("currentTab", currentTabKey);
        outState.putBoolean("tabsVisible", tabsVisible);
    }

    /**
     * The screen's title, shown in the action bar above the tabs.
     */
    public void setTitleText(String title) {
        setActivityTitle(title);
    }

    public void setToolbarTitle(int titleResId) {
        setActivityTitle(getString(titleResId));
    }

    /**
     * Whether the screen is in the foreground ({@link #isActive()}).
     */
    public boolean isActivityResumed() {
        return isActive();
    }

    /**
     * Whether the screen can still show something ({@link #isActivityAlive()}).
     */
    public boolean isUsable() {
        return isActivityAlive();
    }

    /**
     * Adds the tabs and shows the first of them.
     */
    protected void addTabs(TabSpec... specs) {
        addTabs(null, specs);
    }

    /**
     * Adds the tabs and shows the tab with the key startTab, or the first tab when startTab is null
     * or no tab's key.
     */
    protected void addTabs(String startTab, TabSpec... specs) {
        // Appended after any tabs already there, so a second call extends the strip rather than
        // replacing it.
        tabs.addAll(Arrays.asList(specs));
        buildTabStrip();
        // Each tab's fragment is made now (detached until shown), so that the screen finds it by
        // its key and can hand it data before the tab is first shown.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (TabSpec spec : specs) {
            // Skips keys whose fragment already exists, such as one the fragment manager restored;
            // that fragment keeps its state.
            if (findFragment(spec.key) == null) {
                Fragment fragment = Fragment.instantiate(this, spec.fragmentClass.getName(), spec.args);
                // Added and detached in the same transaction, so the fragment exists under its tag
                // but has no view until showTab attaches it.
                transaction.add(R.id.tab_content, fragment, spec.key).detach(fragment);
            }
        }
        // Committed now so that showTab below finds the new fragments; allowing state loss keeps
        // this from throwing after the state was saved.
        transaction.commitNowAllowingStateLoss();

        // A startTab that is no tab's key falls through. The first visible tab is then shown only
        // if no tab is selected yet, so a restored selection stays.
        if (startTab != null && hasTab(startTab)) {
            showTab(startTab);
        } else if (currentTabKey == null) {
            selectTabByIndex(0);
        }
    }

    public void registerTabListener(TabListener listener) {
        if (!tabListeners.contains(listener)) {
            tabListeners.add(listener);
        }
    }

    /**
     * Shows or hides the tab strip; the selected tab's content stays.
     */
    public void setTabsVisible(boolean visible) {
        tabsVisible = visible;
        // GONE rather than INVISIBLE, so the strip gives up its space to the content.
        tabStrip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean hasTab(String key) {
        return findSpec(key) != null;
    }

    /**
     * The keys of all tabs, in their order. A copy: it may be read on any thread.
     */
    public Set<String> getTabTags() {
        Set<String> keys = new LinkedHashSet<>();
        // Reads a copy of the list; the LinkedHashSet keeps the tabs' order and drops a repeated
        // key.
        for (TabSpec spec : new ArrayList<>(tabs)) {
            keys.add(spec.key);
        }
        return keys;
    }

    /**
     * The key of the selected tab, null before a tab is shown.
     */
    public String getCurrentTabKey() {
        return currentTabKey;
    }

    /**
     * The fragment of the selected tab, null before it is shown.
     */
    public Fragment getCurrentFragment() {
        return currentTabKey == null ? null : findFragment(currentTabKey);
    }

    /**
     * The fragment of the tab with this key (made when the tab was added), null for an unknown key.
     */
    public Fragment findFragment(String key) {
        // Detached fragments stay in the fragment manager, so this also finds the fragments of
        // tabs not shown.
        return getSupportFragmentManager().findFragmentByTag(key);
    }

    /**
     * Shows the tab with this index among the tabs in the strip; an index out of range is ignored.
     */
    public void selectTabByIndex(int index) {
        // position counts only visible tabs. With tabs A, B, C and B hidden, index 1 shows C; a
        // negative index or one past the visible tabs shows nothing.
        int position = 0;
        for (TabSpec spec : tabs) {
            if (hiddenTabs.contains(spec.key)) {
                continue;
            }
            if (position++ == index) {
                showTab(spec.key);
                return;
            }
        }
    }

    /**
     * Shows the tab with this key: its fragment is attached, and the fragment shown so far is
     * detached. A change of tab is told to the tab listeners. An unknown key is ignored.
     */
    public void showTab(String key) {
        if (!hasTab(key)) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only the previous tab's fragment is detached; choosing the current tab again leaves it
        // attached.
        if (currentTabKey != null && !currentTabKey.equals(key)) {
            Fragment current = fragmentManager.findFragmentByTag(currentTabKey);
            if (current != null && !current.isDetached()) {
                transaction.detach(current);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(key);
        // An attached fragment is left as it is, so showing the current tab again commits an empty
        // transaction.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        }
        // Now, so that the fragment is found by its key right after; a tab change is no state
        // worth failing for after the state was saved.
        transaction.commitNowAllowingStateLoss();

        // Worked out before currentTabKey changes, so listeners hear only a real change and not a
        // reselect.
        boolean changed = !key.equals(currentTabKey);
        currentTabKey = key;
        updateTabStrip();
        if (changed) {
            // Iterates over a copy, so a listener may register another listener from within its
            // callback.
            for (TabListener listener : new ArrayList<>(tabListeners)) {
                listener.onTabChanged(key);
            }
        }
    }

    /**
     * Takes the tabs with these keys out of the strip (the details screen passes the tabs it has no
     * content for); they keep their fragments and keys. If the selected tab is among them, the
     * first tab left in the strip is shown.
     */
    public void hideTabs(String... keys) {
        // Adding a key twice has no effect; nothing here takes a key out of hiddenTabs, so a
        // hidden tab stays hidden, across recreation too.
        hiddenTabs.addAll(Arrays.asList(keys));
        updateTabStrip();
        // Index 0 counts visible tabs only, so the first tab still in the strip is chosen; if
        // every tab is hidden, nothing is shown and the hidden key stays selected.
        if (currentTabKey != null && hiddenTabs.contains(currentTabKey)) {
            selectTabByIndex(0);
        }
    }

    private TabSpec findSpec(String key) {
        for (TabSpec spec : tabs) {
            if (spec.key.equals(key)) {
                return spec;
            }
        }
        return null;
    }

    private void buildTabStrip() {
        tabStrip.removeAllViews();
        // 12 dp converted to pixels, e.g. 24 px at density 2.0.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        // spec is final so the click listener can capture it; a click goes through showTab like
        // any other selection.
        for (final TabSpec spec : tabs) {
            TextView tab = new TextView(this);
            tab.setText(spec.title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(spec.key);
                }
            });
            // Width 0 with weight 1 splits the strip evenly among the visible tabs; a GONE tab
            // takes no share.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Applies the hidden and selected state to the views just built.
        updateTabStrip();
    }

    private void updateTabStrip() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            // Relies on the children matching tabs one to one, which holds because buildTabStrip
            // rebuilds them from tabs on every add and restore.
            String key = tabs.get(i).key;
            boolean selected = key.equals(currentTabKey);
            tab.setVisibility(hiddenTabs.contains(key) ? View.GONE : View.VISIBLE);
            tab.setSelected(selected);
            // The selected tab is white and bold; the others use the fixed color 0xB3FFFFFF and
            // normal weight.
            tab.setTextColor(selected ? Color.WHITE : 0xB3FFFFFF);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
