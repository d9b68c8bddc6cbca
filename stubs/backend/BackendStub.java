/*
 * Stand-in for the app's backend, the app maker's server, which can't be had here. It serves the
 * ui, the themes, the radios (paged by offset and count) and the config update from the JSON
 * files beside it, answers a new session id with each update, refuses a wrong application id or
 * token with 401, and keeps and prints each posted event.
 *
 * Start: java backend.BackendStub [port], 8080 when none is given.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStub {

    static final String APPLICATION_ID = "com.peldatro.peldatro";
    static final String TOKEN = "peldatro-app";

    /** The events posted so far, each with its type, json, client and session. */
    public static final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the stand-in on the port of this machine, a free one for 0. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", BackendStub::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            boolean post = "POST".equals(exchange.getRequestMethod());
            Map<String, String> params = parse(post
                    ? new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()
                    : exchange.getRequestURI().getRawQuery());
            if (!APPLICATION_ID.equals(params.get("applicationId")) || (!post && !TOKEN.equals(params.get("token")))) {
                answer(exchange, 401, "Unauthorized", new JsonArray());
            } else if (post && path.equals("events")) {
                events.add(params);
                System.out.println("event type=" + params.get("type") + " json=" + params.get("json")
                        + " client=" + params.get("clientId") + " session=" + params.get("sessionId"));
                answer(exchange, 200, "OK", new JsonArray());
            } else if (path.equals("ui") || path.equals("themes")) {
                answer(exchange, 200, "OK", read(path));
            } else if (path.equals("radios")) {
                JsonArray radios = read(path);
                JsonArray page = new JsonArray();
                int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
                int end = Math.min(radios.size(), offset + Integer.parseInt(params.getOrDefault("count", "10")));
                for (int i = offset; i < end; i++) {
                    page.add(radios.get(i));
                }
                answer(exchange, 200, "OK", page);
            } else if (path.equals("update")) {
                JsonArray update = read(path);
                update.get(0).getAsJsonObject().addProperty("sessionId", UUID.randomUUID().toString());
                answer(exchange, 200, "OK", update);
            } else {
                answer(exchange, 404, "Not Found", new JsonArray());
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "Bad Request", new JsonArray());
        }
    }

    private static JsonArray read(String name) throws IOException {
        try (Reader reader = new InputStreamReader(BackendStub.class.getResourceAsStream(name + ".json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int code, String message, JsonArray items) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("items", items);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
