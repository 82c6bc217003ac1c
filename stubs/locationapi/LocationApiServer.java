/*
 * Stand-in for the location API (https://location-api.example/), a server that can't be had here.
 * It keeps its records in memory, on 127.0.0.1, and answers the app's three calls from them:
 *   POST /locations                    a Post (lat, lng, maybe u_id)  -> the stored record
 *   PUT  /locations                    a GetLocation (u_id, lat, lng) -> PutData (u_id, location_id, created)
 *   GET  /locations/{u_id}?offset&limit                               -> {"location_data": newest first}
 */
package locationapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LocationApiServer {

    private final List<JsonObject> records = new ArrayList<>();
    private final HttpServer server;

    /** Starts the server on a free port of 127.0.0.1. */
    public LocationApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/locations", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The user's records, newest first. */
    public synchronized List<JsonObject> records(String uid) {
        List<JsonObject> found = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (uid.equals(records.get(i).get("u_id").getAsString())) {
                found.add(records.get(i));
            }
        }
        return found;
    }

    private synchronized JsonObject store(JsonObject in) {
        JsonObject record = new JsonObject();
        record.addProperty("u_id", in.has("u_id") ? in.get("u_id").getAsString() : UUID.randomUUID().toString());
        record.addProperty("location_id", UUID.randomUUID().toString());
        record.addProperty("created", System.currentTimeMillis() / 1000.0);
        record.add("lat", in.get("lat"));
        record.add("lng", in.get("lng"));
        records.add(record);
        return record;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        JsonObject answer = null;
        if (method.equals("GET") && path.startsWith("/locations/")) {
            long offset = 0, limit = Long.MAX_VALUE;
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals("offset")) offset = Long.parseLong(kv[1]);
                if (kv[0].equals("limit")) limit = Long.parseLong(kv[1]);
            }
            JsonArray data = new JsonArray();
            records(path.substring("/locations/".length())).stream().skip(offset).limit(limit).forEach(data::add);
            answer = new JsonObject();
            answer.add("location_data", data);
        } else if (path.equals("/locations") && (method.equals("POST") || method.equals("PUT"))) {
            JsonObject in = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            answer = store(in).deepCopy();
            if (method.equals("PUT")) {
                answer.remove("lat");
                answer.remove("lng");
            }
        }
        byte[] body = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
