/*
 * Stand-in for the content web API (a server we can't have): serves the tours, POIs and ski
 * resorts of stubs/data/*.json over HTTP on 127.0.0.1 and a free port, for the tests and the
 * app's start. Routes: GET /api/oois/{id},{id},... (tours and POIs) and GET /api/skiresorts/{id},...
 * give a JSON array of the objects with these ids, in the shape WebTourOrPoi parses; unknown ids
 * are left out. GET /api/geogames gives all geo games of stubs/data/geogames.json and
 * GET /api/geogames/{id},... those with these ids. GET /api/regions/{ids} and /api/avalanche/{ids}
 * give region descriptions and avalanche reports by id, GET /media/{name} the audio and video files.
 * Error reports: GET /shortcomings.html gives the page the report screen shows
 * (stubs/data/shortcomings.html); POST /api/shortcomings stores a report ({title, text, images:
 * [base64]}, each image decoded and kept as its size) and answers with its id; GET /api/shortcomings
 * lists the stored reports.
 * Weather favorites: GET /api/weather/{id}[?coordinates=lat,lon] gives the weather of the nearest
 * station of weather.json to the object (or to the coordinates sent), valid for three hours;
 * GET /api/nearby/{tour|poi}?lat=&lon=&radius=&limit= gives {"items":[{"id","distance"}]}, the
 * tours or POIs within radius metres, nearest first.
 * Community (the users of stubs/data/users.json): POST /community/login, /community/resetpassword
 * and /community/confirmation with the JSON bodies CommunityRequests builds.
 * GET /api/categories/{type} gives the category tree of that type (stubs/data
 * categories.json), GET /api/search?category=&type=&region=&q= the ids of the objects matching.
 * Community profile, comments, conditions (token of a login as ?token=, else 401): GET/PUT
 * /user/{id} (the profile; ?display=minimal without token, with its counts), DELETE
 * /user/{id}/profileimage|backgroundimage, POST /user/{id}/changepassword (403 wrong old password),
 * GET /user/{id}/basket[/{item}] (owntours, myconditions, mycomments ids), GET /user/{id}/tours|conditions
 * (ids) and /comments, POST /user/{id}/community/{tour}/comment, POST /condition, GET/DELETE
 * /condition/{id}, DELETE /tour/{id} (own tours), POST /community/logout, GET /community/trees
 * (sports and qualifications, stubs/data/community.json). Posted items are kept in memory.
 */
package de.mirorix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ContentServer {
    private static final File DATA = new File("stubs/data");

    private final HttpServer server;

    private ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        oois = serveById("/api/oois/", "tours.json", "pois.json", "conditions.json");
        serveById("/api/skiresorts/", "skiresorts.json");
        serveById("/api/geogames/", "geogames.json");
        serveAll("/api/geogames", "geogames.json");
        serveById("/api/regions/", "regions.json");
        serveById("/api/avalanche/", "avalanche.json");
        serveFiles("/media/", new File(DATA, "media"));
        servePage("/shortcomings.html", "shortcomings.html");
        storeReports("/api/shortcomings");
        serveWeather();
        serveNearBy();
        serveCommunity();
        serveCategories("/api/categories/", "categories.json");
        serveSearch("/api/search", "tours.json", "pois.json", "skiresorts.json");
        serveProfiles();
        server.start();
    }

    public static ContentServer start() throws IOException {
        return new ContentServer();
    }

    /** Base URL, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The objects served at /api/oois/, with the conditions and comments posted. */
    private Map<String, JsonElement> oois;

    /** Serves the items of these data files at route + "{id},{id},..."; gives the map served. */
    private Map<String, JsonElement> serveById(String route, String... files) throws IOException {
        Map<String, JsonElement> objects = new HashMap<>();
        for (String name : files) {
            for (JsonElement item : items(name)) {
                objects.put(item.getAsJsonObject().get("id").getAsString(), item);
            }
        }
        server.createContext(route, exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                fail(exchange, 405, "GET only");
                return;
            }
            JsonArray found = new JsonArray();
            for (String id : exchange.getRequestURI().getPath().substring(route.length()).split(",")) {
                if (objects.containsKey(id)) {
                    found.add(objects.get(id));
                }
            }
            send(exchange, 200, found.toString());
        });
        return objects;
    }

    /** Serves all items of this data file at route. */
    private void serveAll(String route, String file) throws IOException {
        JsonArray items = items(file);
        server.createContext(route, exchange -> send(exchange, 200, items.toString()));
    }

    /** Serves the files of this directory by name at route + "{name}"; 404 for others. */
    private void serveFiles(String route, File dir) {
        server.createContext(route, exchange -> {
            File file = new File(dir, new File(exchange.getRequestURI().getPath().substring(route.length())).getName());
            if (!file.isFile()) {
                fail(exchange, 404, "no such file");
                return;
            }
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        });
    }

    private void servePage(String route, String file) throws IOException {
        byte[] page = Files.readAllBytes(new File(DATA, file).toPath());
        server.createContext(route, exchange -> send(exchange, 200, "text/html; charset=utf-8", page));
    }

    /** Keeps the reports posted to the route, in memory; lists them on GET. */
    private void storeReports(String route) {
        JsonArray reports = new JsonArray();
        server.createContext(route, exchange -> {
            if ("GET".equals(exchange.getRequestMethod())) {
                synchronized (reports) {
                    send(exchange, 200, reports.toString());
                }
                return;
            }
            JsonObject report;
            try {
                report = readBody(exchange);
            } catch (RuntimeException e) {
                fail(exchange, 400, "not a JSON object");
                return;
            }
            if (!report.has("text") || !report.has("images")) {
                fail(exchange, 400, "text and images required");
                return;
            }
            JsonArray imageSizes = new JsonArray();
            for (JsonElement image : report.getAsJsonArray("images")) {
                imageSizes.add(Base64.getDecoder().decode(image.getAsString()).length);
            }
            report.add("images", imageSizes);
            synchronized (reports) {
                report.addProperty("id", reports.size() + 1);
                reports.add(report);
            }
            send(exchange, 201, "{\"id\":" + report.get("id") + "}");
        });
    }

    // --- weather favorites: weather by object, nearby by distance ---

    private void serveWeather() throws IOException {
        JsonArray stations = items("weather.json");
        Map<String, double[]> positions = new HashMap<>();
        for (String name : new String[] { "tours.json", "pois.json", "skiresorts.json" }) {
            for (JsonElement item : items(name)) {
                positions.put(item.getAsJsonObject().get("id").getAsString(), position(item.getAsJsonObject()));
            }
        }
        server.createContext("/api/weather/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/api/weather/".length());
            String[] coordinates = query(exchange).getOrDefault("coordinates", "").split(",");
            double[] at = coordinates.length == 2 ? new double[] { Double.parseDouble(coordinates[0]),
                    Double.parseDouble(coordinates[1]) } : positions.get(id);
            if (!positions.containsKey(id) || at == null) {
                fail(exchange, 404, "unknown object");
                return;
            }
            JsonObject nearest = null;
            for (JsonElement station : stations) {
                if (nearest == null || distance(at, position(station.getAsJsonObject())) < distance(at, position(nearest))) {
                    nearest = station.getAsJsonObject();
                }
            }
            JsonObject weather = nearest.deepCopy();
            weather.addProperty("validUntil", System.currentTimeMillis() + 3 * 3600 * 1000L);
            send(exchange, 200, weather.toString());
        });
    }

    private void serveNearBy() throws IOException {
        Map<String, JsonArray> itemsByType = new HashMap<>();
        itemsByType.put("tour", items("tours.json"));
        itemsByType.put("poi", items("pois.json"));
        server.createContext("/api/nearby/", exchange -> {
            Map<String, String> query = query(exchange);
            double[] at = { Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")) };
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement item : itemsByType.getOrDefault(exchange.getRequestURI().getPath().substring("/api/nearby/".length()), new JsonArray())) {
                double[] position = position(item.getAsJsonObject());
                if (position != null && distance(at, position) <= Double.parseDouble(query.get("radius"))) {
                    JsonObject hit = new JsonObject();
                    hit.add("id", item.getAsJsonObject().get("id"));
                    hit.addProperty("distance", (int) Math.round(distance(at, position)));
                    found.add(hit);
                }
            }
            found.sort(Comparator.comparingInt(hit -> hit.get("distance").getAsInt()));
            JsonArray result = new JsonArray();
            found.stream().limit(Integer.parseInt(query.get("limit"))).forEach(result::add);
            JsonObject answer = new JsonObject();
            answer.add("items", result);
            send(exchange, 200, answer.toString());
        });
    }

    /** The JSON object of this data file. */
    private static JsonObject json(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The items of this data file. */
    static JsonArray items(String name) throws IOException {
        return json(name).getAsJsonArray("items");
    }

    /** lat, lon of a station or place, a tour's starting point or a POI's "lon,lat" geometry. */
    private static double[] position(JsonObject item) {
        JsonObject point = item.has("startingPoint") ? item.getAsJsonObject("startingPoint") : item;
        if (point.has("lat")) {
            return new double[] { point.get("lat").getAsDouble(), point.get("lon").getAsDouble() };
        }
        if (item.has("geometry")) {
            String[] lonLat = item.get("geometry").getAsString().split(",");
            return new double[] { Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]) };
        }
        return null;
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The parameters of the request's query, their values decoded. */
    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return query;
    }

    /* community login */

    /** Users by e-mail, from users.json. */
    private final Map<String, JsonObject> users = new HashMap<>();
    /** The user id of each token handed out at login. */
    private final Map<String, String> tokens = new HashMap<>();

    /**
     * login: 400 without the app's secret, 401 for an unknown e-mail or a wrong password, 403 for
     * an account not confirmed yet, else the user id and a new token. resetpassword and
     * confirmation: 404 for an unknown e-mail, 409 for a confirmation of a confirmed account.
     */
    private void serveCommunity() throws IOException {
        for (JsonElement item : items("users.json")) {
            users.put(item.getAsJsonObject().get("email").getAsString(), item.getAsJsonObject());
        }
        server.createContext("/community/login", exchange -> {
            JsonObject body = readBody(exchange);
            JsonObject user = users.get(text(body, "username"));
            if (text(body, "secret").isEmpty()) {
                fail(exchange, 400, "secret missing");
            } else if (user == null || !user.get("password").getAsString().equals(text(body, "password"))) {
                fail(exchange, 401, "wrong e-mail or password");
            } else if (!user.get("confirmed").getAsBoolean()) {
                fail(exchange, 403, "account not confirmed");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user.get("id").getAsString());
                JsonObject answer = new JsonObject();
                answer.addProperty("user", user.get("id").getAsString());
                answer.addProperty("token", token);
                send(exchange, 200, answer.toString());
            }
        });
        server.createContext("/community/resetpassword", exchange -> {
            boolean known = users.containsKey(text(readBody(exchange), "username"));
            send(exchange, known ? 200 : 404, known ? "{}" : "{\"error\":\"unknown e-mail\"}");
        });
        server.createContext("/community/confirmation", exchange -> {
            JsonObject user = users.get(text(readBody(exchange), "username"));
            if (user == null) {
                fail(exchange, 404, "unknown e-mail");
            } else if (user.get("confirmed").getAsBoolean()) {
                fail(exchange, 409, "already confirmed");
            } else {
                send(exchange, 200, "{}");
            }
        });
    }

    /* community profile, comments and conditions */

    private final JsonArray comments = new JsonArray();

    private static void fail(HttpExchange exchange, int status, String error) throws IOException {
        send(exchange, status, "{\"error\":\"" + error + "\"}");
    }

    private final JsonArray conditions = new JsonArray();

    private JsonObject userById(String id) {
        for (JsonObject user : users.values()) {
            if (user.get("id").getAsString().equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** The items whose key has this value. */
    private static JsonArray having(JsonArray items, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            if (value.equals(text(item.getAsJsonObject(), key))) {
                found.add(item);
            }
        }
        return found;
    }

    private static JsonArray ids(JsonArray items, String key, String value) {
        JsonArray ids = new JsonArray();
        for (JsonElement item : having(items, key, value)) {
            ids.add(item.getAsJsonObject().get("id"));
        }
        return ids;
    }

    private void serveProfiles() throws IOException {
        JsonObject trees = json("community.json");
        server.createContext("/community/trees", exchange -> send(exchange, 200, trees.toString()));
        server.createContext("/community/logout", exchange -> {
            synchronized (this) {
                tokens.remove(text(readBody(exchange), "token"));
            }
            send(exchange, 200, "{}");
        });
        server.createContext("/", exchange -> {
            synchronized (this) {
                String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
                Map<String, String> query = query(exchange);
                String method = exchange.getRequestMethod();
                String me = tokens.get(query.get("token"));
                JsonObject user = path.length > 1 && "user".equals(path[0]) ? userById(path[1]) : null;
                if (!java.util.Arrays.asList("user", "condition", "tour").contains(path[0])) {
                    fail(exchange, 404, "no such route");
                } else if ("user".equals(path[0]) && user == null) {
                    fail(exchange, 404, "unknown user");
                } else if ("minimal".equals(query.get("display")) && "GET".equals(method)) {
                    JsonArray conditionIds = ids(conditions, "user", path[1]);
                    if (path.length == 2) {
                        JsonObject profile = user.deepCopy();
                        profile.remove("password");
                        profile.remove("email");
                        profile.addProperty("tourCount", user.getAsJsonArray("tours").size());
                        profile.addProperty("conditionCount", conditionIds.size());
                        profile.addProperty("commentCount", ids(comments, "user", path[1]).size());
                        send(exchange, 200, profile.toString());
                    } else {
                        send(exchange, 200, ("tours".equals(path[2]) ? user.getAsJsonArray("tours") : "conditions".equals(path[2]) ? conditionIds : having(comments, "user", path[1])).toString());
                    }
                } else if (me == null || user != null && !me.equals(path[1])) {
                    fail(exchange, 401, "not logged in");
                } else if (user != null) {
                    serveUser(exchange, method, path, user);
                } else if ("condition".equals(path[0]) && path.length == 1 && "POST".equals(method)) {
                    JsonObject condition = readBody(exchange);
                    if (!condition.has("title") || !condition.has("geometry")) {
                        fail(exchange, 400, "title and geometry required");
                        return;
                    }
                    condition.addProperty("id", "c" + (900 + conditions.size()));
                    condition.addProperty("user", me);
                    condition.addProperty("frontendtype", "condition");
                    conditions.add(condition);
                    oois.put(text(condition, "id"), condition);
                    send(exchange, 201, "{\"id\":\"" + text(condition, "id") + "\"}");
                } else if ("condition".equals(path[0]) && path.length == 2) {
                    JsonObject found = null;
                    for (JsonElement item : conditions) {
                        found = path[1].equals(text(item.getAsJsonObject(), "id")) ? item.getAsJsonObject() : found;
                    }
                    if (found == null) {
                        fail(exchange, 404, "unknown condition");
                    } else if (!"DELETE".equals(method)) {
                        send(exchange, 200, found.toString());
                    } else if (!me.equals(text(found, "user"))) {
                        fail(exchange, 403, "not yours");
                    } else {
                        conditions.remove(found);
                        send(exchange, 200, "{}");
                    }
                } else if ("tour".equals(path[0]) && path.length == 2 && "DELETE".equals(method)) {
                    boolean own = userById(me).getAsJsonArray("tours").remove(new com.google.gson.JsonPrimitive(path[1]));
                    send(exchange, own ? 200 : 403, own ? "{}" : "{\"error\":\"not your tour\"}");
                } else {
                    fail(exchange, 404, "no such route");
                }
            }
        });
    }

    /** The logged-in user's own routes below /user/{id}. */
    private void serveUser(HttpExchange exchange, String method, String[] path, JsonObject user) throws IOException {
        String part = path.length > 2 ? path[2] : "";
        if (part.isEmpty() && "PUT".equals(method)) {
            JsonObject changes = readBody(exchange);
            for (String image : new String[] {"profileImage", "backgroundImage"}) {
                if (changes.has(image)) {
                    Base64.getDecoder().decode(text(changes.getAsJsonObject(image), "data"));
                    changes.addProperty(image, "user/" + path[1] + "/" + image.toLowerCase());
                }
            }
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                user.add(change.getKey(), change.getValue());
            }
            send(exchange, 200, "{}");
        } else if (part.isEmpty()) {
            JsonObject profile = user.deepCopy();
            profile.remove("password");
            send(exchange, 200, profile.toString());
        } else if (part.endsWith("image") && "DELETE".equals(method)) {
            boolean had = user.remove("profileimage".equals(part) ? "profileImage" : "backgroundImage") != null;
            send(exchange, had ? 200 : 404, had ? "{}" : "{\"error\":\"no image\"}");
        } else if ("changepassword".equals(part)) {
            JsonObject body = readBody(exchange);
            String password = text(body, "newPassword");
            if (!text(user, "password").equals(text(body, "oldPassword"))) {
                fail(exchange, 403, "wrong password");
            } else if (password.length() < 8 || !password.equals(text(body, "newPasswordRetyped"))) {
                fail(exchange, 400, "new password refused");
            } else {
                user.addProperty("password", password);
                send(exchange, 200, "{}");
            }
        } else if ("basket".equals(part)) {
            JsonObject baskets = new JsonObject();
            baskets.add("owntours", user.getAsJsonArray("tours"));
            baskets.add("myconditions", ids(conditions, "user", path[1]));
            baskets.add("mycomments", ids(comments, "user", path[1]));
            send(exchange, 200, (path.length > 3 ? baskets.get(path[3]) : baskets).toString());
        } else if ("comments".equals(part)) {
            send(exchange, 200, having(comments, "user", path[1]).toString());
        } else if ("community".equals(part) && path.length == 5 && "comment".equals(path[4]) && "POST".equals(method)) {
            JsonObject comment = readBody(exchange);
            if (!comment.has("description") && !comment.has("assessment") && !comment.has("images")) {
                fail(exchange, 400, "empty comment");
            } else if (ids(items("tours.json"), "id", path[3]).size() == 0) {
                fail(exchange, 404, "unknown tour");
            } else {
                comment.addProperty("id", "m" + (700 + comments.size()));
                comment.addProperty("user", path[1]);
                comment.addProperty("tour", path[3]);
                comment.addProperty("frontendtype", "comment");
                comment.addProperty("title", text(comment, "description"));
                comments.add(comment);
                oois.put(text(comment, "id"), comment);
                send(exchange, 201, "{\"id\":\"" + text(comment, "id") + "\"}");
            }
        } else {
            fail(exchange, 404, "no such route");
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) ? body.get(key).getAsString() : "";
    }

    // --- ski resorts: category trees, search ---

    /** Serves at route + "{type}" the item of the data file whose treeType is that type. */
    private void serveCategories(String route, String file) throws IOException {
        JsonArray trees = items(file);
        server.createContext(route, exchange -> {
            String type = exchange.getRequestURI().getPath().substring(route.length());
            for (JsonElement tree : trees) {
                if (tree.getAsJsonObject().get("treeType").getAsString().equals(type)) {
                    send(exchange, 200, tree.toString());
                    return;
                }
            }
            fail(exchange, 404, "no category tree " + type);
        });
    }

    /**
     * Serves at route the ids of the items of these data files whose category id, frontendtype
     * (case ignored) and one of whose region ids are in the comma-separated parameters category,
     * type and region, and whose title or longText holds the parameter q (case ignored); a
     * missing or empty parameter matches all.
     */
    private void serveSearch(String route, String... files) throws IOException {
        JsonArray items = new JsonArray();
        for (String file : files) {
            items.addAll(items(file));
        }
        server.createContext(route, exchange -> {
            Map<String, String> params = query(exchange);
            JsonArray ids = new JsonArray();
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                List<String> regions = new ArrayList<>();
                if (item.has("regions")) {
                    for (JsonElement region : item.getAsJsonObject("regions").getAsJsonArray("region")) {
                        regions.add(region.getAsJsonObject().get("id").getAsString());
                    }
                }
                String text = (item.get("title").getAsString() + " "
                        + (item.has("longText") ? item.get("longText").getAsString() : "")).toLowerCase(Locale.ROOT);
                String q = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                if (anyIn(params.get("category"), item.has("category")
                        ? Collections.singletonList(item.getAsJsonObject("category").get("id").getAsString())
                        : Collections.<String>emptyList())
                        && anyIn(params.get("type"), Collections.singletonList(item.get("frontendtype").getAsString()))
                        && anyIn(params.get("region"), regions) && text.contains(q)) {
                    ids.add(item.get("id"));
                }
            }
            send(exchange, 200, ids.toString());
        });
    }

    private static boolean anyIn(String list, List<String> values) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        for (String entry : list.split(",")) {
            for (String value : values) {
                if (entry.equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
