/*
 * Builds a list view over an adapter of titles, then, in a background task, turns the intent's
 * extras into ids and loads those objects from GeoGameRepository. Back on the main thread, the
 * result fills the objects list and the titles adapter in the same order, so a tapped position
 * indexes the matching object. When the ids or the objects come back null, the list stays empty.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.common.util.BaseAsyncTask;
import com.common.util.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.mirorix.api.ApiError;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.community.CommunityUrls;
import de.mirorix.navigation.NavigationHelper;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of objects, by their titles; a tapped one opens its details. The extras name them: "objectIds"; or "regions" with
 * "categoryIds", the objects of those categories in those regions; or "ACTIVITY_MODE" 14 with
 * "idListRequest", a URL answering a JSON array of ids; 12, the logged-in user's basket
 * "basket_id"; 16, the comments of "userId". "treeType" (a TreeType name) is their type.
 */
public class DetailListTabActivity extends BaseActivity {
    /**
     * The titles shown, at the same positions as their objects in objects.
     */
    private ArrayAdapter<String> titles;
    /**
     * Filled only in the result callback, in step with titles.
     */
    private final List<DetailedTourOrPoi> objects = new ArrayList<DetailedTourOrPoi>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(NavigationHelper.getTitle(this));
        ListView list = new ListView(this);
        titles = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(titles);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes objects because both lists were filled in the same order.
                DetailsTabActivity.open(DetailListTabActivity.this, objects.get(position));
            }
        });
        setContentView(list);

        String type = getIntent().getStringExtra("treeType");
        // A name that is not a TreeType constant throws IllegalArgumentException here; a missing
        // extra leaves the type null.
        final TreeType treeType = type == null ? null : TreeType.valueOf(type);
        Tasks.runAsyncResult(new Tasks.BackgroundWork<List<DetailedTourOrPoi>>() {
            @Override
            public List<DetailedTourOrPoi> compute(BaseAsyncTask<Void, Void, List<DetailedTourOrPoi>> task) {
                // Runs on the background thread, since getIds may call the server.
                List<String> ids = getIds(treeType);
                // A null id list skips the repository and leaves the screen empty.
                return ids == null ? null : GeoGameRepository.getInstance(DetailListTabActivity.this).getObjects(ids, treeType, true);
            }
        }, new Tasks.ResultCallback<List<DetailedTourOrPoi>>() {
            @Override
            public void onResult(List<DetailedTourOrPoi> result) {
                // null means nothing could be loaded; the list stays empty and no message is
                // shown.
                if (result != null) {
                    objects.addAll(result);
                    for (DetailedTourOrPoi object : result) {
                        titles.add(object.getTitle());
                    }
                }
            }
        });
    }

    /**
     * The ids the extras name; null when the server can't be reached.
     */
    private List<String> getIds(TreeType treeType) {
        Intent intent = getIntent();
        // 0 when the extra is absent, which falls to the default branch.
        int mode = intent.getIntExtra("ACTIVITY_MODE", 0);
        switch (mode) {
            case 12:
            case 14:
            case 16:
                try {
                    CommunityUrls urls = new CommunityUrls(this);
                    // Mode 12 fetches the basket's items, mode 16 the user's comments, and mode 14
                    // the URL given in the extra.
                    ApiRequest request = mode == 12 ? ApiRequest.fromUrl(urls.basketItemUrl(intent.getStringExtra("basket_id")))
                            : mode == 16 ? urls.userCommentsMinimalRequest(intent.getStringExtra("userId"))
                            : ApiRequest.fromUrl(intent.getStringExtra("idListRequest"));
                    List<String> ids = new ArrayList<String>();
                    // ids, or (a user's comments) the objects with their ids
                    for (JsonElement id : JsonParser.parseString(request.execute(urls)).getAsJsonArray()) {
                        // Example: ["a","b"] gives a and b, and [{"id":"a"}] gives a.
                        ids.add(id.isJsonObject() ? id.getAsJsonObject().get("id").getAsString() : id.getAsString());
                    }
                    return ids;
                } catch (ApiError | RuntimeException e) {
                    AppLog.info(getClass(), "No id list: " + e.getMessage());
                    return null;
                }
            default:
                String[] objectIds = intent.getStringArrayExtra("objectIds");
                // Explicit objectIds take precedence; otherwise the repository searches the
                // categories and regions, with an empty string as its last argument.
                return objectIds != null ? Arrays.asList(objectIds) : GeoGameRepository.getInstance(this)
                        .find(intent.getStringExtra("categoryIds"), treeType, intent.getStringArrayExtra("regions"), "");
        }
    }
}
