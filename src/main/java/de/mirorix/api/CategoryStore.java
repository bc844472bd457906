/*
 * Keeps the weather favorites as one Gson JSON array in the private preferences file
 * "category_store", and fetches category trees through GeoGameRepository. loadFavorites and
 * saveFavorites are synchronized on the single instance, so a read and a write can't interleave.
 * loadFavorites also puts a local favorite at index 0 when there is none, so callers can rely on
 * finding it there. getCategory is not synchronized and makes a network request.
 */
package de.mirorix.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;
import de.mirorix.objects.WeatherFavorite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the user keeps of the content on the device: the weather favorites, as JSON in the
 * app's preferences. And the API's category trees.
 */
public class CategoryStore {
    private static final String PREFERENCES = "category_store";
    private static final String FAVORITES = "weather_favorites";

    /**
     * One instance per process, created on first use.
     */
    private static CategoryStore instance;

    // NaN stands for the local favorite's missing location
    private final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    public static synchronized CategoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryStore();
        }
        return instance;
    }

    /**
     * The weather favorites kept, the local weather first (a new one when none is kept yet).
     */
    public synchronized List<WeatherFavorite> loadFavorites() {
        List<WeatherFavorite> favorites = new ArrayList<WeatherFavorite>();
        String json = preferences().getString(FAVORITES, null);
        if (json != null) {
            // Gson reads the array back with the same special-value setting it was written with. A
            // stored "[]" gives an empty list, which then gets a fresh local favorite.
            favorites.addAll(Arrays.asList(gson.fromJson(json, WeatherFavorite[].class)));
        }
        // Only index 0 is checked. A local favorite stored further down stays where it is, and
        // another one is added in front.
        if (favorites.isEmpty() || !favorites.get(0).isLocal()) {
            favorites.add(0, WeatherFavorite.createLocal());
        }
        return favorites;
    }

    public synchronized void saveFavorites(List<WeatherFavorite> favorites) {
        // The list is turned into JSON right away, so later changes to it are not saved; apply
        // then writes the preferences file asynchronously.
        preferences().edit().putString(FAVORITES, gson.toJson(favorites)).apply();
    }

    /**
     * The root of the category tree of this type from the server ("categories/{type}"), or null
     * when the server has none or can't be reached.
     */
    public CategoryItem getCategory(TreeType treeType) {
        // name() gives the enum constant as written, e.g. "categories/SKIRESORT" for
        // TreeType.SKIRESORT; get adds the project and the language.
        return GeoGameRepository.getInstance(MyApplication.getInstance()).get("categories/" + treeType.name(),
                CategoryItem.class);
    }

    private static SharedPreferences preferences() {
        return MyApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
