/*
 * Reads the logged-in user's baskets from the community server. Each query fetches the whole
 * baskets JSON at userBasketUrl: an object whose keys are basket ids and whose values are arrays
 * of object ids. It then reads only the arrays it needs. Nothing is cached, so every call is a
 * network request; ApiErrors and JSON errors are logged and turned into null or false.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.community.CommunityUrls;
import de.mirorix.objects.BasketType;
import de.mirorix.util.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's baskets on the community; call it in the background.
 */
public class BasketApi {
    private final CommunityUrls urls;

    private BasketApi(Context context) {
        urls = new CommunityUrls(context);
    }

    /**
     * A new instance on every call; it holds nothing but its CommunityUrls.
     */
    public static BasketApi getInstance(Context context) {
        return new BasketApi(context);
    }

    /**
     * The number of entries of each basket, in the order asked; null if the server can't tell.
     */
    public int[] getCounts(BasketType... types) {
        try {
            JSONObject baskets = getBaskets();
            // Only sizes are read: for types (A, B) whose arrays hold 3 ids and 0 ids, the result
            // is {3, 0}. A basket missing from the answer makes the whole result null, not 0.
            int[] counts = new int[types.length];
            for (int i = 0; i < types.length; i++) {
                counts[i] = baskets.getJSONArray(types[i].getId()).length();
            }
            return counts;
        } catch (ApiError | JSONException e) {
            AppLog.info(BasketApi.class, "no basket counts: " + e.getMessage());
            return null;
        }
    }

    /**
     * Whether the basket holds the object; false if the server can't tell.
     */
    public boolean contains(BasketType type, String id) {
        try {
            JSONArray items = getBaskets().getJSONArray(type.getId());
            for (int i = 0; i < items.length(); i++) {
                if (id.equals(items.getString(i))) {
                    return true;
                }
            }
        } catch (ApiError | JSONException e) {
            AppLog.info(BasketApi.class, "no basket " + type.getId() + ": " + e.getMessage());
        }
        // Reached both when the id is not found and after a failure, so false can't tell "not in
        // the basket" from "unknown".
        return false;
    }

    private JSONObject getBaskets() throws ApiError, JSONException {
        // urls supplies the basket URL and is also the ApiUrlBuilder that execute resolves it
        // against.
        return new JSONObject(ApiRequest.fromUrl(urls.userBasketUrl()).execute(urls));
    }
}
