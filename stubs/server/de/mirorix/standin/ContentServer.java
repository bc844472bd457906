/*
 * Stand-in for the content web API (a server we can't have): serves the tours, POIs and ski
 * resorts of stubs/data/*.json over HTTP on 127.0.0.1 and a free port, for the tests and the
 * app's start. Routes: GET /api/oois/{id},{id},... (tours and POIs) and GET /api/skiresorts/{id},...
 * give a JSON array of the objects with these ids, in the shape WebTourOrPoi parses; unknown ids
 * are left out. Error reports: GET /shortcomings.html gives the page the report screen shows
 * (stubs/data/shortcomings.html); POST /api/shortcomings stores a report ({title, text, images:
 * [base64]}, each image decoded and kept as its size) and answers with its id; GET /api/shortcomings
 * lists the stored reports.
 * GET /api/categories/{type} gives the category tree of that type (stubs/data
 * categories.json), GET /api/search?category=&type=&region=&q= the ids of the objects matching.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContentServer {
    private static final File DATA = new File("stubs/data");

    private final HttpServer server;

    private ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serveById("/api/oois/", "tours.json", "pois.json");
        serveById("/api/skiresorts/", "skiresorts.json");
        servePage("/shortcomings.html", "shortcomings.html");
        storeReports("/api/shortcomings");
        serveCategories("/api/categories/", "categories.json");
        serveSearch("/api/search", "tours.json", "pois.json", "skiresorts.json");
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

    /** Serves the items of these data files at route + "{id},{id},...". */
    private void serveById(String route, String... files) throws IOException {
        Map<String, JsonElement> objects = new HashMap<>();
        for (String name : files) {
            try (Reader reader = Files.newBufferedReader(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
                for (JsonElement item : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("items")) {
                    objects.put(item.getAsJsonObject().get("id").getAsString(), item);
                }
            }
        }
        server.createContext(route, exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{\"error\":\"GET only\"}");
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
    }

    private void servePage(String route, String file) throws IOException {
        byte[] page = Files.readAllBytes(new File(DATA, file).toPath());
        server.createContext(route, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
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
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                report = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (RuntimeException e) {
                send(exchange, 400, "{\"error\":\"not a JSON object\"}");
                return;
            }
            if (!report.has("text") || !report.has("images")) {
                send(exchange, 400, "{\"error\":\"text and images required\"}");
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

    /** Serves at route + "{type}" the item of the data file whose treeType is that type. */
    private void serveCategories(String route, String file) throws IOException {
        List<JsonObject> trees = load(file);
        server.createContext(route, exchange -> {
            String type = exchange.getRequestURI().getPath().substring(route.length());
            for (JsonObject tree : trees) {
                if (tree.get("treeType").getAsString().equals(type)) {
                    send(exchange, 200, tree.toString());
                    return;
                }
            }
            send(exchange, 404, "{\"error\":\"no category tree " + type + "\"}");
        });
    }

    /**
     * Serves at route the ids of the items of these data files whose category id, frontendtype
     * (case ignored) and one of whose region ids are in the comma-separated parameters category,
     * type and region, and whose title or longText holds the parameter q (case ignored); a
     * missing or empty parameter matches all.
     */
    private void serveSearch(String route, String... files) throws IOException {
        List<JsonObject> items = load(files);
        server.createContext(route, exchange -> {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
            JsonArray ids = new JsonArray();
            for (JsonObject item : items) {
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

    private static List<JsonObject> load(String... files) throws IOException {
        List<JsonObject> items = new ArrayList<>();
        for (String name : files) {
            try (Reader reader = Files.newBufferedReader(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
                for (JsonElement item : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("items")) {
                    items.add(item.getAsJsonObject());
                }
            }
        }
        return items;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
