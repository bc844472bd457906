/*
 * Fetches content from the web API and keeps details on disk. Every network call goes through get,
 * which adds project and language, runs ApiRequest and parses with Gson, turning any failure into
 * null. fetch and fetchArray build on get, and toDetail merges each API object's transformed form
 * with the details-only keys and a timestamp. Cached and offline details are URL-encoded
 * "{id}.json" files, read and written under the instance lock. Avalanche regions and weather are
 * held in memory and are lost whenever getInstance creates a new instance.
 */
package de.mirorix.api;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.mirorix.application.AppPreferences;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.NearByResult;
import de.mirorix.objects.TreeType;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.RegionDescription;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.Weather;
import de.mirorix.objects.WebTourOrPoi;
import de.mirorix.saveoffline.OfflineDirectory;
import de.mirorix.saveoffline.OfflineStorageHelper;
import de.mirorix.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Content of the web API for the screens. Tours and POIs ("oois/{ids}") and ski resorts
 * ("skiresorts/{ids}") are fetched by id, as a JSON array of objects in the shape WebTourOrPoi
 * parses, and kept as JSON files in the cache directory, so the details screen can show them
 * again without a connection. A cached detail of any age is returned; callers compare its
 * extraction time with their max age. Objects saved offline are kept in the same format in
 * the offline directory chosen in settings.
 */
public class GeoGameRepository {
    /** JSON keys of the API answer that only the details screen needs. */
    private static final String[] DETAIL_KEYS = { "audio", "video", "pois", "regions", "conditions",
            "relatedObjects", "tourRecommendations", "stageTours", "parentId", "avalancheRegions",
            "elevationProfile", "images", "comments" };

    /**
     * Replaced rather than reused when getInstance sees a different application context.
     */
    private static GeoGameRepository instance;

    /**
     * The application context; getInstance compares it by identity.
     */
    private final Context application;
    private final ApiUrlBuilder urls;
    private final File cacheDir;
    private final Gson gson = new Gson();

    private GeoGameRepository(Context context) {
        application = context;
        urls = new ApiUrlBuilder(context);
        // Not created here: write makes the directory when the first detail is stored.
        cacheDir = new File(context.getCacheDir(), "details");
    }

    /** The one of this application (a test host starts a new application, with its own files, per test). */
    public static synchronized GeoGameRepository getInstance(Context context) {
        // Identity comparison. All contexts of one application return the same application
        // context, so the screens share one instance.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new GeoGameRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fetches the tour or POI with this id from the server. The set is empty if the server does
     * not know the id, and null if it can't be reached. Nothing is cached here; see store.
     */
    public Set<DetailedTourOrPoi> getTours(String id) {
        // With one id the route is "oois/{encoded id}"; the answer is still parsed as an array.
        return fetch("oois", Collections.singletonList(id));
    }

    /**
     * Like getTours, for the ski resort with this id.
     */
    public Set<DetailedTourOrPoi> getSkiResorts(String id) {
        return fetch("skiresorts", Collections.singletonList(id));
    }

    /**
     * The objects with these ids: with useCache those in the cache from there, the rest fetched
     * in one request and cached. Ids the server does not know are left out, and so are the
     * fetched ones when it can't be reached.
     */
    public Set<DetailedTourOrPoi> getDetailedTours(Collection<String> ids, boolean useCache) {
        // The set does not keep the order of ids that getObjects keeps.
        return new HashSet<DetailedTourOrPoi>(getObjects(ids, null, useCache));
    }

    /**
     * The cached detail with this id, else the one saved offline, or null.
     */
    public synchronized DetailedTourOrPoi getCached(String id) {
        // The cache wins over the offline copy. A cache file that exists but can't be parsed
        // counts as missing, so the offline copy is tried next.
        DetailedTourOrPoi cached = read(new File(cacheDir, fileName(id)));
        return cached != null ? cached : getOffline(id);
    }

    public synchronized void store(DetailedTourOrPoi detail) {
        // Overwrites any earlier file for the same id.
        write(new File(cacheDir, fileName(detail.getId())), detail);
    }

    /**
     * Ids of the objects saved offline.
     */
    public Set<String> getOfflineIds() {
        Set<String> ids = new HashSet<String>();
        // list() gives null when the directory does not exist or can't be read, which leaves the
        // set empty.
        String[] names = offlineDir().list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".json")) {
                    // Strips ".json" and undoes fileName's URL encoding, so "a%2Fb.json" gives
                    // "a/b".
                    ids.add(decode(name.substring(0, name.length() - ".json".length())));
                }
            }
        }
        return ids;
    }

    /**
     * The geo game with this id ("geogames/{id}") with its tour, or null if the server does not
     * know the game or its tour, or can't be reached.
     */
    public GeoGame getGeoGame(String id) {
        List<GeoGame> games = fetchGames("geogames/" + encode(id));
        // A null from fetchGames (no connection) and an empty list (game or tour unknown) both end
        // as null.
        return games == null || games.isEmpty() ? null : games.get(0);
    }

    /**
     * All geo games of the server ("geogames") with their tours; null if it can't be reached.
     */
    public List<GeoGame> getGeoGames() {
        return fetchGames("geogames");
    }

    /**
     * The games at this route, each with its tour fetched in one request; games whose tour the
     * server does not know are left out.
     */
    private List<GeoGame> fetchGames(String route) {
        List<GeoGame> games = fetchArray(route, GeoGame[].class);
        if (games == null) {
            return null;
        }
        List<String> tourIds = new ArrayList<String>();
        for (GeoGame game : games) {
            tourIds.add(game.getTourId());
        }
        // One request for all tour ids, on the route "oois/id1,id2,...".
        Set<DetailedTourOrPoi> tours = fetch("oois", tourIds);
        // Without the tours no game is returned, not even the games already fetched, so callers
        // see it as no connection.
        if (tours == null) {
            return null;
        }
        List<GeoGame> found = new ArrayList<GeoGame>();
        for (GeoGame game : games) {
            // Each game is compared with every fetched tour, so n games and m tours take n·m
            // comparisons.
            for (DetailedTourOrPoi tour : tours) {
                if (tour.getId().equals(game.getTourId())) {
                    // Converted through a JSON tree, so only the fields TourOrPoi declares are
                    // kept.
                    game.setRelatedTour(gson.fromJson(gson.toJsonTree(tour), TourOrPoi.class));
                    found.add(game);
                }
            }
        }
        return found;
    }

    /** The offline directory chosen in settings, as the settings screen measures it. */
    private File offlineDir() {
        // Checked on every call, so a change in settings at once changes which files getOffline,
        // storeOffline and getOfflineIds use.
        return AppPreferences.offlineStorage().usesExternalStorage()
                ? OfflineStorageHelper.getInstance().getStorageDirectory() : new OfflineDirectory(application).getDirectory();
    }

    /** The detail saved offline with this id, or null. */
    synchronized DetailedTourOrPoi getOffline(String id) {
        // read gives null for a missing or broken file.
        return read(new File(offlineDir(), fileName(id)));
    }

    /**
     * Saves the detail offline under this id (its own, or the id of the geo game it belongs to):
     * it opens without the server, and the id is among getOfflineIds.
     */
    public synchronized void storeOffline(String id, DetailedTourOrPoi detail) {
        // Uses the same fileName encoding as the cache, so getOffline(id) finds what was stored
        // under that id.
        write(new File(offlineDir(), fileName(id)), detail);
    }

    /**
     * Region id to report, filled by getAvalancheRegions and kept for the instance's lifetime. It
     * is only touched in that synchronized method, so it is guarded by the instance lock.
     */
    private final Map<String, AvalancheReport.AvalancheRegion> avalancheRegions = new HashMap<String, AvalancheReport.AvalancheRegion>();

    /**
     * The avalanche reports of these regions ("avalanche/{ids}"); with useCache those fetched
     * before in this run are not fetched again. Null if the server can't be reached.
     */
    public synchronized List<AvalancheReport.AvalancheRegion> getAvalancheRegions(boolean useCache, String... regionIds) {
        // A copy, so removeAll leaves the caller's regionIds untouched.
        List<String> missing = new ArrayList<String>(Arrays.asList(regionIds));
        if (useCache) {
            // For ids (A, B) with A already held, the route becomes "avalanche/B".
            missing.removeAll(avalancheRegions.keySet());
        }
        // The instance lock stays held during this request, so getCached, store and the offline
        // methods wait for it.
        if (!missing.isEmpty()) {
            List<AvalancheReport.AvalancheRegion> fetched = fetchArray("avalanche/" + joinEncoded(missing),
                    AvalancheReport.AvalancheRegion[].class);
            // On failure nothing is returned, not even the regions already held.
            if (fetched == null) {
                return null;
            }
            for (AvalancheReport.AvalancheRegion region : fetched) {
                // Stored under the id the server gives. Requested ids it does not return stay
                // missing and are left out of the result.
                avalancheRegions.put(region.getId(), region);
            }
        }
        List<AvalancheReport.AvalancheRegion> found = new ArrayList<AvalancheReport.AvalancheRegion>();
        // The result follows the order asked, and an id asked twice appears twice.
        for (String id : regionIds) {
            if (avalancheRegions.containsKey(id)) {
                found.add(avalancheRegions.get(id));
            }
        }
        return found;
    }

    /**
     * The descriptions of these regions ("regions/{ids}"), null if the server can't be reached.
     */
    public ArrayList<RegionDescription> getRegionDescriptions(List<String> regionIds) {
        // An empty list skips the request and gives an empty list, not null.
        return regionIds.isEmpty() ? new ArrayList<RegionDescription>()
                : fetchArray("regions/" + joinEncoded(regionIds), RegionDescription[].class);
    }

    /**
     * The weather at the object's place, or null.
     */
    public Weather getWeather(DetailedTourOrPoi detail) {
        return loadWeather(detail.getId(), null, false);
    }

    /** The JSON array at this route, null if it can't be fetched. */
    private <T> ArrayList<T> fetchArray(String route, Class<T[]> type) {
        T[] items = get(route, type);
        return items == null ? null : new ArrayList<T>(Arrays.asList(items));
    }

    /** The answer at this route (with project and language) as type, null if it can't be fetched. */
    <T> T get(String route, Class<T> type) {
        // "?" or "&" depends on whether the route already has a query. "weather/x" becomes
        // "weather/x?project=P&lang=de", while a "search?category=..." route gets "&project=...".
        String path = String.format("%s%sproject=%s&lang=%s", route, route.contains("?") ? "&" : "?",
                urls.getSettings().getProject(), urls.getSettings().getLanguage());
        try {
            // Gson's parse errors are RuntimeExceptions and land in the second catch, so a
            // malformed answer also gives null.
            return gson.fromJson(ApiRequest.fromUrl(path).execute(urls), type);
        } catch (ApiError e) {
            AppLog.info(getClass(), "Fetching " + route + " failed: " + e.getMessage());
        } catch (RuntimeException e) {
            AppLog.error(getClass(), "Bad answer for " + route + ": " + e);
        }
        return null;
    }

    /**
     * Each id is encoded before joining, so a comma inside an id becomes %2C and can't split it.
     */
    private static String joinEncoded(Collection<String> ids) {
        List<String> encoded = new ArrayList<String>();
        for (String id : ids) {
            encoded.add(encode(id));
        }
        return TextUtils.join(",", encoded);
    }

    // Ski resorts: category search, daily update (SkiresortActivity, DetailListTabActivity)

    private static final String UPDATES = "category_updates";

    /**
     * Ids of the objects in these categories (comma-separated) that are of this type (null: any),
     * lie in one of these regions (null: any) and hold the query in title or text ("": any), in
     * the server's order ("search"); null when the server can't be reached.
     */
    public ArrayList<String> find(String categoryIds, TreeType treeType, String[] regions, String query) {
        // Every parameter is encoded; URLEncoder throws on null, so categoryIds and query have to
        // be non-null. The type is the enum name, e.g. "&type=SKIRESORT".
        return fetchArray("search?category=" + encode(categoryIds) + "&q=" + encode(query)
                + (treeType != null ? "&type=" + treeType.name() : "")
                + (regions != null ? "&region=" + encode(TextUtils.join(",", regions)) : ""), String[].class);
    }

    /**
     * Search over any type and any region.
     */
    public ArrayList<String> search(String query, String categoryIds) {
        return find(categoryIds, null, null, query);
    }

    /**
     * The objects with these ids, in their order: with useCache those cached from there, the rest
     * fetched from the route of their type and cached. Ids neither cached nor fetched are left out.
     */
    public ArrayList<DetailedTourOrPoi> getObjects(Collection<String> ids, TreeType treeType, boolean useCache) {
        // Keyed by id, so that the result can follow the order of ids afterwards.
        Map<String, DetailedTourOrPoi> found = new HashMap<String, DetailedTourOrPoi>();
        List<String> missing = new ArrayList<String>();
        for (String id : ids) {
            // Without useCache every id is fetched again, and the fetched details replace the
            // cached files.
            DetailedTourOrPoi cached = useCache ? getCached(id) : null;
            if (cached != null) {
                found.put(id, cached);
            } else {
                missing.add(id);
            }
        }
        Set<DetailedTourOrPoi> fetched = missing.isEmpty() ? null
                : fetch(treeType == TreeType.SKIRESORT ? "skiresorts" : "oois", missing);
        if (fetched != null) {
            for (DetailedTourOrPoi detail : fetched) {
                // Cached before being returned, so a later call with useCache finds it. found is
                // keyed by the detail's own id, so an asked id written differently from it is left
                // out of the result.
                store(detail);
                found.put(detail.getId(), detail);
            }
        }
        ArrayList<DetailedTourOrPoi> objects = new ArrayList<DetailedTourOrPoi>();
        // An id given twice appears twice in the result.
        for (String id : ids) {
            if (found.containsKey(id)) {
                objects.add(found.get(id));
            }
        }
        return objects;
    }

    /**
     * Fetches the objects find gives into the cache (with useCache only those not cached yet) and
     * notes the time for getLastUpdate. Nothing changes when the server can't be reached.
     */
    public void update(String categoryIds, TreeType treeType, boolean useCache, String[] regions, String query) {
        // The time is noted as soon as find answered, whether or not the objects could then be
        // fetched.
        ArrayList<String> ids = find(categoryIds, treeType, regions, query);
        if (ids != null) {
            getObjects(ids, treeType, useCache);
            // Keyed only by categoryIds, so updates that differ in type, regions or query share
            // one entry.
            MyApplication.getInstance().getSharedPreferences(UPDATES, Context.MODE_PRIVATE).edit()
                    .putString(categoryIds, String.valueOf(System.currentTimeMillis())).apply();
        }
    }

    /**
     * The time of the last update of these categories in ms as text, null before the first.
     */
    public String getLastUpdate(String categoryIds) {
        return MyApplication.getInstance().getSharedPreferences(UPDATES, Context.MODE_PRIVATE).getString(categoryIds, null);
    }

    private Set<DetailedTourOrPoi> fetch(String route, Collection<String> ids) {
        // For example, ids (a, b) give "oois/a,b" plus project and language.
        JsonArray answer = get(route + "/" + joinEncoded(ids), JsonArray.class);
        if (answer == null) {
            return null;
        }
        Set<DetailedTourOrPoi> details = new HashSet<DetailedTourOrPoi>();
        try {
            // One bad element drops the whole answer: the catch returns null rather than the
            // details parsed so far.
            for (JsonElement element : answer) {
                details.add(toDetail(element.getAsJsonObject()));
            }
            return details;
        } catch (RuntimeException e) {
            // not an object, or one WebTourOrPoi can't transform
            AppLog.error(getClass(), "Bad answer for " + ids + ": " + e);
            return null;
        }
    }

    /**
     * The transformed object plus the details-only keys of the answer, stamped with the time now.
     */
    private DetailedTourOrPoi toDetail(JsonObject json) {
        WebTourOrPoi web = gson.fromJson(json, WebTourOrPoi.class);
        // The transformed object is turned back into a tree so the raw keys can be added next to
        // its fields.
        JsonObject detail = gson.toJsonTree(web.transform()).getAsJsonObject();
        for (String key : DETAIL_KEYS) {
            if (json.has(key)) {
                // Copied as raw JSON, replacing any field of the same name that transform
                // produced.
                detail.add(key, json.get(key));
            }
        }
        // Stamped at fetch time. A detail read back from a file keeps the stamp it was written
        // with.
        detail.addProperty("extractionTime", System.currentTimeMillis());
        return gson.fromJson(detail, DetailedTourOrPoi.class);
    }

    /** The detail in this JSON file, or null. */
    DetailedTourOrPoi read(File file) {
        // A missing file gives null without a log line; an unreadable or malformed one is logged
        // and also gives null.
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return gson.fromJson(reader, DetailedTourOrPoi.class);
        } catch (IOException | RuntimeException e) {
            AppLog.error(getClass(), "Can't read " + file + ": " + e);
            return null;
        }
    }

    private void write(File file, DetailedTourOrPoi detail) {
        // Creates missing directories, such as cache/details on the first store. A failed write is
        // only logged, and the caller is not told.
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            gson.toJson(detail, writer);
        } catch (IOException e) {
            AppLog.error(getClass(), "Can't write " + file + ": " + e);
        }
    }

    // --- weather favorites: the weather of an object ("weather/{id}"), objects nearby ("nearby/{type}") ---

    private final Map<String, Weather> weatherCache = new HashMap<String, Weather>();

    /**
     * The weather at the tour or POI with this id, or at the coordinates ("lat,lon") near it when
     * given. A still valid weather loaded before is given again unless forceReload. Null if the
     * server does not know the id or can't be reached.
     */
    public Weather loadWeather(String objectId, String coordinates, boolean forceReload) {
        String key = objectId + "@" + coordinates;
        // The lock covers only the map, not the request: two threads can fetch the same weather at
        // once, and the one stored last wins.
        synchronized (weatherCache) {
            Weather cached = weatherCache.get(key);
            if (!forceReload && cached != null && cached.isValid()) {
                return cached;
            }
        }
        // The coordinates add a "?" query, so get appends project and language with "&".
        Weather weather = get("weather/" + encode(objectId)
                + (coordinates == null ? "" : "?coordinates=" + encode(coordinates)), Weather.class);
        // A failed load leaves any older entry in the map unchanged.
        if (weather != null) {
            synchronized (weatherCache) {
                weatherCache.put(key, weather);
            }
        }
        return weather;
    }

    /**
     * The tours or POIs (type) within radius metres of the location, at most limit, nearest
     * first; null if the server can't be reached.
     */
    public List<NearByResult.NearByItem> findNearBy(Location location, int limit, int radius, TreeType type) {
        // Locale.US keeps a decimal point in %f whatever the device locale, and %f writes six
        // decimals, so 47.2 becomes "47.200000". The type is lowercased, so SKIRESORT gives
        // "nearby/skiresort".
        NearByResult result = get(String.format(Locale.US, "nearby/%s?lat=%f&lon=%f&radius=%d&limit=%d",
                type.name().toLowerCase(Locale.US), location.getLatitude(), location.getLongitude(), radius, limit),
                NearByResult.class);
        return result == null ? null : result.getItems();
    }

    private static String fileName(String id) {
        // Encoded so that an id with "/" or similar characters stays one flat file name; "a b"
        // gives "a+b.json".
        return encode(id) + ".json";
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this line is not reached.
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String text) {
        try {
            // Turns "+" back into a space, matching encode's "a b" to "a+b".
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
