package de.mirorix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;
import de.mirorix.util.AppLog;

/**
 * The API's category trees.
 */
public class CategoryStore {
    private static CategoryStore instance;

    private final ApiUrlBuilder urls;

    private CategoryStore(Context context) {
        urls = new ApiUrlBuilder(context);
    }

    public static synchronized CategoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The root of the category tree of this type from the server ("categories/{type}"), or null
     * when the server has none or can't be reached.
     */
    public CategoryItem getCategory(TreeType treeType) {
        String path = String.format("categories/%s?project=%s&lang=%s", treeType.name(),
                urls.getSettings().getProject(), urls.getSettings().getLanguage());
        try {
            return new Gson().fromJson(ApiRequest.fromUrl(path).execute(urls), CategoryItem.class);
        } catch (ApiError | JsonParseException e) {
            AppLog.info(getClass(), "No category tree " + treeType + ": " + e.getMessage());
            return null;
        }
    }
}
