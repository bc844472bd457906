/*
 * Lists ski regions as a submenu and opens DetailListTabActivity for a chosen region or for search
 * results. On creation, LoadResortsTask finds the ski-resort category ids and refreshes resort
 * data unless it was already updated today. categoryIds stays null until that task sets it, or
 * when no category exists, and both region selection and search results need it. Search intents
 * arriving through onNewIntent run SearchResortsTask with the trimmed query and the current
 * categoryIds. When started as a snow report, the activity finishes after opening a list.
 */
package de.mirorix.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.CategoryStore;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.framework.ProgressTask;
import de.mirorix.navigation.NavigationHelper;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.RegionType;
import de.mirorix.objects.TreeType;
import de.mirorix.util.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SkiresortActivity extends SubmenuNavigationActivity {
    /**
     * Title from NavigationHelper, reused as the title of every list this screen opens.
     */
    private String navigationKey;
    /**
     * Written by LoadResortsTask; while it is null, region taps are ignored and searches end in
     * the no-result alert.
     */
    private String categoryIds;
    private GeoGameRepository resortService;
    private CategoryStore categoryStore;
    /**
     * Read from the "snowreport" extra, passed on to the lists, and makes this activity finish
     * after opening one.
     */
    private boolean snowReport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resortService = GeoGameRepository.getInstance(this);
        categoryStore = CategoryStore.getInstance(this);
        navigationKey = NavigationHelper.getTitle(this);
        snowReport = getIntent().getBooleanExtra("snowreport", false);

        setActivityTitle(navigationKey);

        new LoadResortsTask(this).start(new Void[0]);
    }

    @Override
    protected NavigationItem createNavigationTree() {
        NavigationItem navigationTree = new NavigationItem("root", "submenu://" + RegionType.getSkiRegions().size());
        for (RegionType region : RegionType.getSkiRegions()) {
            final NavigationItem item = new NavigationItem(region.getName(), region.getId(), region.getIconResId());
            navigationTree.addChild(item);
        }
        return navigationTree;
    }

    @Override
    public void onItemSelected(NavigationItem region) {
        // A tap before the category ids are loaded does nothing.
        if (categoryIds != null) {
            Intent intent = new Intent(this, DetailListTabActivity.class);
            String[] regions = new String[]{region.getId()};
            NavigationHelper.putTitle(intent, navigationKey);
            intent.putExtra("snowreport", snowReport);
            intent.putExtra("regions", regions);
            intent.putExtra("treeType", TreeType.SKIRESORT.name());
            intent.putExtra("categoryIds", categoryIds);
            startActivity(intent);
            if (snowReport) {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_menu_item) {
            return onSearchRequested();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // The current categoryIds may still be null here; showSearchResults then shows the
            // no-result alert.
            new SearchResortsTask(this).start(new String[]{query.trim(), this.categoryIds});
        }
    }

    private class LoadResortsTask extends ProgressTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] params) {
            return updateResorts((Void[]) params);
        }

        @Override
        protected void onUserCancel() {
            // Cancelling the first load closes the screen, since regions can't be opened without
            // category ids.
            getActivity().finish();
        }

        public LoadResortsTask(BaseActivity activity) {
            super(activity);
        }

        protected Object updateResorts(Void... params) {
            CategoryItem category = categoryStore.getCategory(TreeType.SKIRESORT);
            categoryIds = category == null ? null : category.getIdOrChildIds();
            if (categoryIds == null) {
                AppLog.debug(getClass(), "Aborted updating skiresorts cause categoryId is missing");
            } else {
                Date lastUpdate = null;
                try {
                    // A non-numeric timestamp leaves lastUpdate null, which forces an update
                    // below.
                    long lastUpdateTimestamp = Long.parseLong(resortService.getLastUpdate(categoryIds));
                    lastUpdate = new Date(lastUpdateTimestamp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Date today = new Date(System.currentTimeMillis());

                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.GERMAN);

                // Dates are compared as yyyyMMdd strings, so only a calendar-day change triggers
                // an update; an update from yesterday evening refreshes this morning, while one
                // from earlier today is skipped.
                if (lastUpdate == null || !formatter.format(lastUpdate).equals(formatter.format(today))) {
                    AppLog.debug(getClass(), "Updating skiresorts");
                    resortService.update(categoryIds, TreeType.SKIRESORT, false, null, "");
                    AppLog.debug(getClass(), "Updating done");
                }
            }
            return null;
        }
    }

    private class SearchResortsTask extends ProgressTask<Object, Object, String[]> {
        @Override
        protected String[] doInBackground(Object[] params) {
            return searchResorts((String[]) params);
        }

        public SearchResortsTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected void onUserCancel() {
            // Cancelling a search only stops the task; the screen stays open.
            cancel(false);
        }

        protected String[] searchResorts(String... params) {
            String[] result;
            // An exception or an empty result list both give null, which is shown as no result.
            try {
                final GeoGameRepository geoGameHandler = GeoGameRepository.getInstance(SkiresortActivity.this);
                final String query = params[0];
                final String categories = params[1];
                final ArrayList<String> searchList = geoGameHandler.search(query, categories);
                AppLog.debug(getClass(), "Searchresult: size = " + searchList.size());
                result = null;
                if (searchList.size() > 0) {
                    result = new String[searchList.size()];
                    searchList.toArray(result);
                }
            } catch (Exception e) {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] searchResult) {
            showSearchResults(searchResult);
        }

        protected void showSearchResults(String[] searchResult) {
            // Calls ProgressTask's onPostExecute first, since the override above replaces it.
            super.onPostExecute(searchResult);
            if (categoryIds == null || searchResult == null || searchResult.length == 0) {
                showAlert(R.string.Kein_Ergebnis, R.string.Die_Suche_war_leider_erfolglos);
            } else {
                Intent intent = new Intent(SkiresortActivity.this, DetailListTabActivity.class);
                NavigationHelper.putTitle(intent, navigationKey);
                intent.putExtra("treeType", TreeType.SKIRESORT.name());
                intent.putExtra("objectIds", searchResult);
                intent.putExtra("snowreport", snowReport);
                intent.putExtra("categoryIds", categoryIds);
                startActivity(intent);
                if (snowReport) {
                    finish();
                }
            }
        }
    }
}
