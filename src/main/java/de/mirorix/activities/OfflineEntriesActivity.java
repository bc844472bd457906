/*
 * Shows the titles of the offline entries of one type in a plain list. The screen title is picked
 * from the "type" extra at once, and the list starts empty. The titles are read in the background
 * work handed to Tasks.runAsyncResult, which opens an OfflineEntryManager, queries it and closes
 * it. The result callback then sets an adapter with one simple row per title.
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.common.util.BaseAsyncTask;
import com.common.util.Tasks;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.saveoffline.OfflineEntryManager;

import java.util.List;

/**
 * Lists the entries saved offline of the type in the "type" extra: map areas ("map") or tours and
 * POIs ("ooi").
 */
public class OfflineEntriesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the background work can pass it to getTitles. Any value other than "map", null
        // included, gets the title for tours and POIs.
        final String type = getIntent().getStringExtra("type");
        setActivityTitle(getText("map".equals(type) ? R.string.Offline_Kartenbereiche : R.string.Offline_Inhalte));
        final ListView list = new ListView(this);
        setContentView(list);

        Tasks.runAsyncResult(new Tasks.BackgroundWork<List<String>>() {
            @Override
            public List<String> compute(BaseAsyncTask<Void, Void, List<String>> task) {
                OfflineEntryManager manager = new OfflineEntryManager(OfflineEntriesActivity.this);
                // open has to come before getTitles and close after it; the manager lives only for
                // this one read.
                manager.open();
                List<String> titles = manager.getTitles(type);
                manager.close();
                return titles;
            }
        }, new Tasks.ResultCallback<List<String>>() {
            @Override
            public void onResult(List<String> titles) {
                // The adapter is made only once the titles are there, so until then the list shows
                // no rows.
                list.setAdapter(new ArrayAdapter<>(OfflineEntriesActivity.this, android.R.layout.simple_list_item_1, titles));
            }
        });
    }
}
