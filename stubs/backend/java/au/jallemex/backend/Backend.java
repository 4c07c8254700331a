// Stand-in for the app's backend (the real server is not available and would outgrow its callers).
// A small HTTP server on 127.0.0.1 that answers the app's POST/GET calls to /webservice/<endpoint> and
// /payment/<endpoint> from the seed data in stubs/backend/data.json: "collections" of records and a
// table of "routes" (endpoint -> action on a collection). Changes are kept in memory.
package au.jallemex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    private static final Gson gson = new GsonBuilder().serializeNulls().create();
    private static Backend running;

    private final HttpServer server;
    private JsonObject routes;
    private JsonObject collections;
    /** The last request each endpoint received, so that tests can see what the app sent. */
    public final Map<String, Map<String, String>> lastRequests = new LinkedHashMap<>();

    private Backend(HttpServer server) throws IOException {
        this.server = server;
        reset();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Reloads the seed data, dropping every change and recorded request. */
    public void reset() throws IOException {
        JsonObject data = loadSeed();
        routes = data.getAsJsonObject("routes");
        collections = data.getAsJsonObject("collections");
        lastRequests.clear();
    }

    /**
     * Starts the stand-in once per class loader on 127.0.0.1, port 80 when it can be had (the app also
     * builds some URLs from a bare host name), else a free port, and points the app's jallemex.protocol
     * and jallemex.site settings at it. A later call keeps the server and reloads the seed data.
     */
    public static synchronized Backend start() throws IOException {
        if (running != null) {
            running.reset();
            return running;
        }
        HttpServer server;
        String site;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            site = "127.0.0.1";
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            site = "127.0.0.1:" + server.getAddress().getPort();
        }
        running = new Backend(server);
        System.setProperty("jallemex.protocol", "http");
        System.setProperty("jallemex.site", site);
        return running;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start();
        System.out.println("backend stand-in on http://" + System.getProperty("jallemex.site") + "/webservice/");
    }

    private static JsonObject loadSeed() throws IOException {
        InputStream in = Backend.class.getClassLoader().getResourceAsStream("data.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/backend/data.json"));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public JsonArray collection(String name) {
        if (!collections.has(name)) {
            collections.add(name, new JsonArray());
        }
        return collections.getAsJsonArray(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        parseForm(body.toString(StandardCharsets.UTF_8), params);

        String endpoint = path.startsWith("webservice/") ? path.substring("webservice/".length()) : path;
        lastRequests.put(endpoint, params);
        JsonObject route = routes.has(endpoint) ? routes.getAsJsonObject(endpoint) : null;
        int status = 200;
        String answer;
        if (route == null) {
            status = 404;
            answer = "";
        } else {
            answer = gson.toJson(answer(route, params));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The user whose access_token the request carries, or null. */
    private JsonObject caller(Map<String, String> params) {
        String token = params.get("access_token");
        if (token == null) {
            return null;
        }
        for (JsonElement user : collection("users")) {
            if (token.equals(text(user.getAsJsonObject(), "access_token"))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject answer(JsonObject route, Map<String, String> params) {
        String action = route.get("action").getAsString();
        JsonObject user = caller(params);
        if (!action.equals("login") && !action.equals("public") && user == null) {
            JsonObject denied = new JsonObject();
            denied.addProperty("authrezed", 0);
            denied.addProperty("type", "error");
            denied.addProperty("msg", "Not authorized");
            return denied;
        }
        JsonObject out = new JsonObject();
        out.addProperty("authrezed", 1);
        out.addProperty("type", "success");
        String key = route.has("key") ? route.get("key").getAsString() : "resultObject";
        JsonArray items = route.has("collection") ? collection(route.get("collection").getAsString()) : new JsonArray();
        List<JsonObject> matched = match(items, route, params, user);
        switch (action) {
            case "login":
                return login(route, params, key);
            case "public":
            case "list": {
                JsonArray list = new JsonArray();
                matched.forEach(list::add);
                out.add(key, list);
                break;
            }
            case "get":
                if (matched.isEmpty()) {
                    return error("Not found");
                }
                out.add(key, matched.get(0));
                break;
            case "add": {
                JsonObject item = new JsonObject();
                String idKey = route.has("id") ? route.get("id").getAsString() : "id";
                item.addProperty(idKey, nextId(items, idKey));
                copyFields(route, params, item);
                items.add(item);
                out.add(key, item);
                break;
            }
            case "edit":
            case "status":
                if (matched.isEmpty()) {
                    return error("Not found");
                }
                for (JsonObject item : matched) {
                    copyFields(route, params, item);
                }
                out.add(key, matched.get(0));
                break;
            case "delete":
                if (matched.isEmpty()) {
                    return error("Not found");
                }
                for (JsonObject item : matched) {
                    items.remove(item);
                }
                break;
            default:
                return error("Unknown action " + action);
        }
        if (route.has("answer")) {
            for (Map.Entry<String, JsonElement> e : route.getAsJsonObject("answer").entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private JsonObject login(JsonObject route, Map<String, String> params, String key) {
        for (JsonElement element : collection(route.get("collection").getAsString())) {
            JsonObject user = element.getAsJsonObject();
            if (equalsIgnoreCase(text(user, "email"), params.get("email"))
                    && text(user, "password").equals(params.get("password"))) {
                JsonObject out = new JsonObject();
                out.addProperty("authrezed", 1);
                out.addProperty("type", "success");
                out.addProperty("user_role", text(user, "user_role"));
                JsonObject result = user.deepCopy();
                result.remove("password");
                out.add(key, result);
                return out;
            }
        }
        JsonObject out = error("The email or password you entered is incorrect");
        out.addProperty("authrezed", 0);
        return out;
    }

    private static JsonObject error(String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("authrezed", 1);
        out.addProperty("type", "error");
        out.addProperty("msg", msg);
        return out;
    }

    /**
     * Items whose fields equal the route's "match" values: a request parameter's name, "@user.<field>"
     * for a field of the calling user, or "=<text>" for a fixed value.
     */
    private List<JsonObject> match(JsonArray items, JsonObject route, Map<String, String> params, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject match = route.has("match") ? route.getAsJsonObject("match") : new JsonObject();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            boolean all = true;
            for (Map.Entry<String, JsonElement> m : match.entrySet()) {
                String wanted = value(m.getValue().getAsString(), params, user);
                if (wanted == null || !wanted.equals(text(item, m.getKey()))) {
                    all = false;
                    break;
                }
            }
            if (all) {
                out.add(item);
            }
        }
        return out;
    }

    private static String value(String spec, Map<String, String> params, JsonObject user) {
        if (spec.startsWith("=")) {
            return spec.substring(1);
        }
        if (spec.startsWith("@user.")) {
            return user == null ? null : text(user, spec.substring("@user.".length()));
        }
        return params.get(spec);
    }

    /** Copies the route's "fields" (item field -> request parameter) into the item. */
    private static void copyFields(JsonObject route, Map<String, String> params, JsonObject item) {
        if (!route.has("fields")) {
            return;
        }
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("fields").entrySet()) {
            String value = params.get(f.getValue().getAsString());
            if (value != null) {
                JsonElement old = item.get(f.getKey());
                boolean number = old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber();
                item.add(f.getKey(), number && value.matches("-?\\d+") ? new JsonPrimitive(Long.parseLong(value))
                        : number && value.matches("-?\\d*\\.\\d+") ? new JsonPrimitive(Double.parseDouble(value))
                        : new JsonPrimitive(value));
            }
        }
    }

    private static long nextId(JsonArray items, String idKey) {
        long max = 0;
        for (JsonElement e : items) {
            String id = text(e.getAsJsonObject(), idKey);
            if (id.matches("\\d+")) {
                max = Math.max(max, Long.parseLong(id));
            }
        }
        return max + 1;
    }

    static String text(JsonObject item, String key) {
        JsonElement e = item.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble())) {
                return String.valueOf(p.getAsLong());
            }
            return p.getAsString();
        }
        return e.toString();
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        return b != null && a.equalsIgnoreCase(b);
    }
}
