/*
 * Stand-in for the content web API (a server we can't have): serves the tours, POIs and ski
 * resorts of stubs/data/*.json over HTTP on 127.0.0.1 and a free port, for the tests and the
 * app's start. Routes: GET /api/oois/{id},{id},... (tours and POIs) and GET /api/skiresorts/{id},...
 * give a JSON array of the objects with these ids, in the shape WebTourOrPoi parses; unknown ids
 * are left out. GET /api/geogames gives all geo games of stubs/data/geogames.json and
 * GET /api/geogames/{id},... those with these ids.
 */
package de.mirorix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ContentServer {
    private static final File DATA = new File("stubs/data");

    private final HttpServer server;

    private ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serveById("/api/oois/", "tours.json", "pois.json");
        serveById("/api/skiresorts/", "skiresorts.json");
        serveById("/api/geogames/", "geogames.json");
        serveAll("/api/geogames", "geogames.json");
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

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
