/*
 * Stand-in for the content web API (a server we can't have): serves the tours, POIs and ski
 * resorts of stubs/data/*.json over HTTP on 127.0.0.1 and a free port, for the tests and the
 * app's start. Routes: GET /api/oois/{id},{id},... (tours and POIs) and GET /api/skiresorts/{id},...
 * give a JSON array of the objects with these ids, in the shape WebTourOrPoi parses; unknown ids
 * are left out. GET /api/geogames gives all geo games of stubs/data/geogames.json and
 * GET /api/geogames/{id},... those with these ids. GET /api/regions/{ids} and /api/avalanche/{ids}
 * give region descriptions and avalanche reports by id, GET /api/weather?lat=..&lon=.. the weather
 * of the station nearest to that place, GET /media/{name} the audio and video files.
 * Error reports: GET /shortcomings.html gives the page the report screen shows
 * (stubs/data/shortcomings.html); POST /api/shortcomings stores a report ({title, text, images:
 * [base64]}, each image decoded and kept as its size) and answers with its id; GET /api/shortcomings
 * lists the stored reports.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ContentServer {
    private static final File DATA = new File("stubs/data");

    private final HttpServer server;

    private ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serveById("/api/oois/", "tours.json", "pois.json", "conditions.json");
        serveById("/api/skiresorts/", "skiresorts.json");
        serveById("/api/geogames/", "geogames.json");
        serveAll("/api/geogames", "geogames.json");
        serveById("/api/regions/", "regions.json");
        serveById("/api/avalanche/", "avalanche.json");
        serveNearest("/api/weather", "weather.json");
        serveFiles("/media/", new File(DATA, "media"));
        servePage("/shortcomings.html", "shortcomings.html");
        storeReports("/api/shortcomings");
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

    /** Serves all items of this data file at route. */
    private void serveAll(String route, String file) throws IOException {
        JsonArray items;
        try (Reader reader = Files.newBufferedReader(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
            items = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("items");
        }
        server.createContext(route, exchange -> send(exchange, 200, items.toString()));
    }

    /** Serves, at route?lat=..&lon=.., the item of this data file nearest to that place (as a one-item array). */
    private void serveNearest(String route, String file) throws IOException {
        JsonArray items;
        try (Reader reader = Files.newBufferedReader(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
            items = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("items");
        }
        server.createContext(route, exchange -> {
            Map<String, Double> place = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals("lat") || parts[0].equals("lon")) {
                    place.put(parts[0], Double.valueOf(parts[1]));
                }
            }
            JsonArray found = new JsonArray();
            double best = Double.MAX_VALUE;
            for (JsonElement item : items) {
                double dLat = item.getAsJsonObject().get("lat").getAsDouble() - place.get("lat");
                double dLon = item.getAsJsonObject().get("lon").getAsDouble() - place.get("lon");
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    found = new JsonArray();
                    found.add(item);
                }
            }
            send(exchange, 200, found.toString());
        });
    }

    /** Serves the files of this directory by name at route + "{name}"; 404 for others. */
    private void serveFiles(String route, File dir) {
        server.createContext(route, exchange -> {
            File file = new File(dir, new File(exchange.getRequestURI().getPath().substring(route.length())).getName());
            if (!file.isFile()) {
                send(exchange, 404, "{\"error\":\"no such file\"}");
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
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

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
