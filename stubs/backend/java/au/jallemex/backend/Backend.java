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
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.payments.CardCheck;

public class Backend {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson gson = new GsonBuilder().serializeNulls().create();
    private static Backend running;
    /** The seed data, read once; each reset works on a copy of it. */
    private static JsonObject seed;

    private final HttpServer server;
    private JsonObject routes;
    private JsonObject collections;
    /** The last request each endpoint received, so that tests can see what the app sent. */
    public final Map<String, Map<String, String>> lastRequests = new LinkedHashMap<>();
    /** The files the app's storage put here, by key (their path), which a GET of the key answers. */
    private final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();

    private Backend(HttpServer server) throws IOException {
        this.server = server;
        reset();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Reloads the seed data, dropping every change and recorded request. */
    public void reset() throws IOException {
        if (seed == null) {
            seed = loadSeed();
        }
        routes = seed.getAsJsonObject("routes").deepCopy();
        // "{today}" in the seed stands for the day of the reset, e.g. a visit that is on today
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        collections = JsonParser.parseString(seed.getAsJsonObject("collections").toString().replace("{today}", today)).getAsJsonObject();
        lastRequests.clear();
        files.clear();
    }

    /**
     * Starts the stand-in once per class loader on port 80 of a free loopback address 127.0.0.x when it can be had (the app also
     * builds some URLs from a bare host name), else a free port, and points the app's jallemex.protocol
     * and jallemex.site settings at it. A later call keeps the server, points the settings at it again and reloads the seed data.
     */
    public static synchronized Backend start() throws IOException {
        if (running != null) {
            running.reset();
        } else {
            HttpServer server = null;
            for (int i = 1; server == null && i <= 32; i++) { // another run may hold port 80 of 127.0.0.1
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0." + i, 80), 0);
                } catch (BindException e) {
                    // try the next loopback address
                }
            }
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            }
            running = new Backend(server);
        }
        // set at each start: another class loader's stand-in may have taken the settings since
        InetSocketAddress at = running.server.getAddress();
        System.setProperty("jallemex.protocol", "http");
        System.setProperty("jallemex.site", at.getHostString() + (at.getPort() == 80 ? "" : ":" + at.getPort()));
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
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

    /** The collection, made when first asked for; synchronized: a test polls it while a request makes it. */
    public synchronized JsonArray collection(String name) {
        if (!collections.has(name)) {
            collections.add(name, new JsonArray());
        }
        return collections.getAsJsonArray(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        if ("PUT".equals(exchange.getRequestMethod()) || files.containsKey(path)) {
            file(exchange, path);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        parseForm(body.toString(StandardCharsets.UTF_8), params);

        String endpoint = path.startsWith("webservice/") ? path.substring("webservice/".length()) : path;
        lastRequests.put(endpoint, params);
        JsonObject route = routes.has(endpoint) ? routes.getAsJsonObject(endpoint) : null;
        int slash = endpoint.lastIndexOf('/');
        if (route == null && slash > 0 && routes.has(endpoint.substring(0, slash) + "/*")) {
            // a route "a/b/*" serves a/b/<segment>; the segment is the request parameter its "path" names
            route = routes.getAsJsonObject(endpoint.substring(0, slash) + "/*");
            params.put(route.has("path") ? route.get("path").getAsString() : "id", endpoint.substring(slash + 1));
        }
        int status = 200;
        String answer;
        String type = "application/json; charset=utf-8";
        if (route == null) {
            status = 404;
            answer = "";
        } else {
            JsonObject user = caller(params);
            // a role or a case may give its own route fields, its action, redirect or page included
            JsonObject own = forCase(forRole(route, user), params);
            JsonObject out = answer(own, params, user);
            answer = gson.toJson(out);
            boolean done = "success".equals(text(out, "type"));
            if (done && own.has("redirect")) {
                // "redirect": after the action, the browser is sent on to this address (a web page's form)
                exchange.getResponseHeaders().set("Location", fill(own.get("redirect").getAsString(), params, out, false));
                status = 303;
                answer = "";
            } else if (done && own.has("page")) {
                // "page": an HTML page instead of JSON, e.g. a payment gateway's card form
                answer = fill(own.get("page").getAsString(), params, out, true);
                type = "text/html; charset=utf-8";
            } else if (own.has("redirect")) {
                // a web page's form that is refused shows the message as a page
                answer = fill("<html><body><p>{@msg}</p></body></html>", params, out, true);
                type = "text/html; charset=utf-8";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A PUT keeps the body as the file of the key, a GET answers the kept bytes. */
    private void file(HttpExchange exchange, String key) throws IOException {
        byte[] bytes = new byte[0];
        if ("PUT".equals(exchange.getRequestMethod())) {
            files.put(key, exchange.getRequestBody().readAllBytes());
        } else {
            bytes = files.get(key);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The template with each "{name}" replaced by the request parameter and each "{@path}" by that
     * field of the answer (e.g. "{@booking.booking_num}"), escaped for HTML or for a URL.
     */
    private static String fill(String template, Map<String, String> params, JsonObject answer, boolean html) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(@?)([A-Za-z0-9_.]+)}").matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = m.group(1).isEmpty() ? params.getOrDefault(m.group(2), "") : text(answer, m.group(2));
            value = html ? value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "&#39;")
                    : java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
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

    private JsonObject answer(JsonObject route, Map<String, String> params, JsonObject user) {
        String action = route.get("action").getAsString();
        boolean open = route.has("public") && route.get("public").getAsBoolean();
        if (!action.equals("login") && !open && user == null) {
            return denied("Not authorized");
        }
        JsonObject out = success();
        String key = route.has("key") ? route.get("key").getAsString() : "resultObject";
        JsonArray items = route.has("collection") ? collection(route.get("collection").getAsString()) : new JsonArray();
        unpack(route, params);
        if (action.equals("add") && route.has("upsert") && !params.getOrDefault(route.get("upsert").getAsString(), "").isEmpty()) {
            // "upsert": a request naming an existing item by this parameter edits it instead of adding one
            action = "edit";
        }
        List<JsonObject> matched = match(items, route, params, user);
        if (action.equals("add") && route.has("once") && !matched.isEmpty()) {
            // "once": true: an add whose "match" finds an item leaves it as it is, e.g. a property type the customer has
            return out;
        }
        if (route.has("derive") && !matched.isEmpty()) {
            // "derive": {parameter: "a-b"}: a parameter the request leaves out is the first matched
            // item's field a less its field b, e.g. the amount of a payment of the balance due
            for (Map.Entry<String, JsonElement> d : route.getAsJsonObject("derive").entrySet()) {
                String[] fields = d.getValue().getAsString().split("-");
                if (params.getOrDefault(d.getKey(), "").isEmpty()) {
                    JsonObject item = matched.get(0);
                    params.put(d.getKey(), String.valueOf(number(item, fields[0]) - number(item, fields[1])));
                }
            }
        }
        if (route.has("deposit") && !matched.isEmpty()) {
            // "deposit": {parameter: {"of": item field, "collection", "match": {record field -> item
            // field}}}: the parameter is what the matched record's payment setting asks for now of the
            // first matched item's field: of a payment_type_name "deposit" its payment_amount percent
            // (payment_type "percent") or payment_amount itself ("fixed"), of a "full_payment" the
            // whole, e.g. the deposit taken of a confirmed booking's total; nothing where the setting
            // shows no payment form (view_payment_form) or its gateway (7, 10) takes no payment in the
            // app; when nothing is due, the route does nothing more
            for (Map.Entry<String, JsonElement> d : route.getAsJsonObject("deposit").entrySet()) {
                JsonObject spec = d.getValue().getAsJsonObject();
                double of = number(matched.get(0), spec.get("of").getAsString());
                double due = 0;
                for (JsonObject setting : records(spec, field -> text(matched.get(0), field))) {
                    String name = text(setting, "payment_type_name");
                    String type = text(setting, "payment_type");
                    due = !text(setting, "view_payment_form").equals("true") || text(setting, "gateway_payment_id").matches("7|10") ? 0
                            : name.equalsIgnoreCase("full_payment") ? of : !name.equalsIgnoreCase("deposit") ? 0
                            : type.equalsIgnoreCase("percent") ? of * number(setting, "payment_amount") / 100
                            : type.equalsIgnoreCase("fixed") ? number(setting, "payment_amount") : 0;
                }
                if (due <= 0) {
                    return out;
                }
                params.put(d.getKey(), String.valueOf(Math.round(due * 100) / 100.0));
            }
        }
        if (route.has("card")) {
            // "card": {"number", "month", "year", "cvc", "name": request parameters}: the card is
            // checked as the gateways' stand-ins check it before the action; "name" makes it required
            JsonObject card = route.getAsJsonObject("card");
            CardCheck.Problem problem = CardCheck.check(params.get(text(card, "number")), params.get(text(card, "month")),
                    params.get(text(card, "year")), params.get(text(card, "cvc")), params.get(text(card, "name")), card.has("name"));
            if (problem != null) {
                return error("The card was refused: " + problem.name().toLowerCase(Locale.ENGLISH).replace('_', ' '));
            }
        }
        if (matched.isEmpty() && route.has("denied")) {
            // a route with "denied" refuses, as a failed login does, when no item matches
            return denied(route.get("denied").getAsString());
        }
        if (matched.isEmpty() && route.has("missing") && !action.equals("add") && !action.equals("list")) {
            // a route with "missing" answers with its own error message when no item matches
            return error(route.get("missing").getAsString());
        }
        if (matched.size() > 1 && route.has("multi") && !action.equals("login")) {
            return multi(route, matched);
        }
        switch (action) {
            case "login":
                return login(route, params, key, matched);
            case "list": {
                JsonArray list = new JsonArray();
                sort(route, matched);
                for (JsonObject item : matched) {
                    JsonObject listed = latest(route, join(route, item));
                    if (listed != null) {
                        list.add(listed);
                    }
                }
                if (route.has("group")) {
                    list = group(route.get("group").getAsString(), list);
                }
                place(out, key, list);
                break;
            }
            case "get": {
                if (matched.isEmpty()) {
                    return error("Not found");
                }
                JsonObject got = join(route, matched.get(0));
                if (route.has("fields_lookup")) {
                    // the answer takes fields of the record the request names, e.g. the email of the chosen contact
                    got = got.deepCopy();
                    lookupFields(route, params, got);
                }
                place(out, key, got);
                break;
            }
            case "add": {
                // "defaults": the fields a new item starts with, e.g. the empty lists a booking has
                JsonObject item = route.has("defaults") ? route.getAsJsonObject("defaults").deepCopy() : new JsonObject();
                String idKey = route.has("id") ? route.get("id").getAsString() : "id";
                item.addProperty(idKey, nextId(items, idKey));
                copyFields(route, params, user, item);
                lookupFields(route, params, item);
                sum(route, item);
                attach(route, item);
                mergeSent(route, params, item);
                items.add(item);
                place(out, key, changed(route, List.of(item)));
                reply(route, item, out);
                break;
            }
            case "edit":
            case "status":
                if (matched.isEmpty()) {
                    return error("Not found");
                }
                for (JsonObject item : matched) {
                    copyFields(route, params, user, item);
                    lookupFields(route, params, item);
                    increase(route, params, item);
                    append(route, params, user, item, items);
                    update(route, params, user, item);
                    record(route, params, user, item);
                    remove(route, params, item);
                    sum(route, item);
                    tax(route, item);
                    attach(route, item);
                    mergeSent(route, params, item);
                }
                reply(route, matched.get(0), out);
                place(out, key, changed(route, matched));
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
        if (route.has("lookup") && !matched.isEmpty()) {
            // answer field <- "field" of the record of "collection" whose "match" fields equal the
            // named fields of the first matched item
            for (Map.Entry<String, JsonElement> l : route.getAsJsonObject("lookup").entrySet()) {
                JsonObject spec = l.getValue().getAsJsonObject();
                for (JsonObject record : records(spec, field -> text(matched.get(0), field))) {
                    out.add(l.getKey(), record.get(spec.get("field").getAsString()));
                    break;
                }
            }
        }
        if (route.has("hide") && route.get("hide").getAsBoolean()) {
            // "hide": true answers without the item, as a server that only reports the outcome
            out.remove(key);
        }
        if (route.has("valid")) {
            // "valid": {"param", "pattern", "msg"}: "messages" holds msg ("{}" the value) for each value
            // of the parameter (a JSON array, or one value) that fails the pattern; "is_valid" if none
            JsonObject spec = route.getAsJsonObject("valid");
            String raw = params.getOrDefault(spec.get("param").getAsString(), "");
            JsonArray values = new JsonArray();
            if (raw.trim().startsWith("[")) {
                values = JsonParser.parseString(raw).getAsJsonArray();
            } else {
                values.add(raw);
            }
            JsonArray messages = new JsonArray();
            for (JsonElement v : values) {
                if (!v.getAsString().trim().matches(spec.get("pattern").getAsString())) {
                    messages.add(spec.get("msg").getAsString().replace("{}", v.getAsString()));
                }
            }
            out.add("messages", messages);
            out.addProperty("is_valid", messages.isEmpty());
        }
        also(route, params, user);
        if (route.has("answer")) {
            merge(out, route.getAsJsonObject("answer"));
        }
        return out;
    }

    /**
     * The route's "also" ({"route": a route's name or its own fields, "each", "key", "value"}): a
     * request that succeeded is also answered by that route, e.g. a saved profile also clears the
     * user's new-user flag. With "each" (a request parameter holding a JSON object), once for each
     * entry, whose key and value become the parameters "key" and "value" name, e.g. each visit of
     * a job request taken or not; of a JSON array of objects, once for each, whose fields become
     * parameters, e.g. each photo that a new booking names.
     */
    private void also(JsonObject route, Map<String, String> params, JsonObject user) {
        if (!route.has("also")) {
            return;
        }
        JsonObject spec = route.getAsJsonObject("also");
        JsonElement named = spec.get("route");
        JsonObject other = named.isJsonObject() ? named.getAsJsonObject() : routes.getAsJsonObject(named.getAsString());
        List<Map<String, String>> requests = new ArrayList<>();
        String raw = spec.has("each") ? params.getOrDefault(spec.get("each").getAsString(), "") : null;
        if (raw == null) {
            requests.add(new LinkedHashMap<>(params));
        } else if (raw.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(raw).getAsJsonObject().entrySet()) {
                Map<String, String> one = new LinkedHashMap<>(params);
                one.put(spec.get("key").getAsString(), e.getKey());
                one.put(spec.get("value").getAsString(), e.getValue().getAsString());
                requests.add(one);
            }
        } else if (raw.trim().startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) {
                Map<String, String> one = new LinkedHashMap<>(params);
                e.getAsJsonObject().keySet().forEach(field -> one.put(field, text(e.getAsJsonObject(), field)));
                requests.add(one);
            }
        }
        for (Map<String, String> one : requests) {
            answer(forCase(forRole(other, user), one), one, user);
        }
    }

    /**
     * The route's "sort" ("field", or "-field" for descending): orders the listed items by that
     * field, numerically when both values are numbers.
     */
    private static void sort(JsonObject route, List<JsonObject> items) {
        if (!route.has("sort")) {
            return;
        }
        String spec = route.get("sort").getAsString();
        final String field = spec.replaceFirst("^-", "");
        Comparator<JsonObject> order = (a, b) -> {
            String x = text(a, field);
            String y = text(b, field);
            return x.matches("-?\\d+(\\.\\d+)?") && y.matches("-?\\d+(\\.\\d+)?")
                    ? Double.compare(Double.parseDouble(x), Double.parseDouble(y)) : x.compareTo(y);
        };
        items.sort(spec.startsWith("-") ? order.reversed() : order);
    }

    /**
     * The route's "roles" (user_role -> route fields): an endpoint that callers of several roles use
     * answers the calling user's role with those fields in place of the route's own, e.g. a
     * customer's bookings matched by customer_id rather than the field worker's.
     */
    private static JsonObject forRole(JsonObject route, JsonObject user) {
        if (user == null || !route.has("roles") || !route.getAsJsonObject("roles").has(text(user, "user_role"))) {
            return route;
        }
        JsonObject own = route.deepCopy();
        for (Map.Entry<String, JsonElement> e : route.getAsJsonObject("roles").getAsJsonObject(text(user, "user_role")).entrySet()) {
            own.add(e.getKey(), e.getValue());
        }
        return own;
    }

    /**
     * The route's "cases" ({parameter: {value: route fields}}): a request whose parameter has that
     * value is answered with those fields in place of the route's own, e.g. an owner or an employee
     * saved by one endpoint, or a registration that one role makes without an access token.
     */
    private static JsonObject forCase(JsonObject route, Map<String, String> params) {
        if (!route.has("cases")) {
            return route;
        }
        JsonObject own = route.deepCopy();
        for (Map.Entry<String, JsonElement> c : route.getAsJsonObject("cases").entrySet()) {
            JsonObject byValue = c.getValue().getAsJsonObject();
            String value = params.get(c.getKey());
            if (value != null && byValue.has(value)) {
                byValue.getAsJsonObject(value).entrySet().forEach(e -> own.add(e.getKey(), e.getValue()));
            }
        }
        return own;
    }

    /**
     * The route's "latest" ({"collection": c, "match": {c's field -> item's field, or "=<text>"},
     * "sort", "fields": {answer field -> field of the record, or "@item.<field>" of the item}}): a
     * copy of the listed item with fields of the last record (by "sort") of c that belongs to it,
     * such as a booking's last message. An item with no such record is left out (null).
     */
    private JsonObject latest(JsonObject route, JsonObject item) {
        if (!route.has("latest")) {
            return item;
        }
        JsonObject spec = route.getAsJsonObject("latest");
        List<JsonObject> records = records(spec, field -> field.startsWith("=") ? field.substring(1) : text(item, field));
        if (records.isEmpty()) {
            return null;
        }
        sort(spec, records);
        JsonObject last = records.get(records.size() - 1);
        JsonObject copy = item.deepCopy();
        for (Map.Entry<String, JsonElement> f : spec.getAsJsonObject("fields").entrySet()) {
            String from = f.getValue().getAsString();
            JsonElement value = from.startsWith("@item.") ? item.get(from.substring("@item.".length())) : last.get(from);
            if (value != null) {
                copy.add(f.getKey(), value.deepCopy());
            }
        }
        return copy;
    }

    /**
     * The records of the spec's "collection" whose fields equal the values its "match" ({record field
     * -> name}) names; wanted gives the value for a name (a field of an item, a request parameter).
     * Used by join, latest, lookup, attach and fields_lookup.
     */
    private List<JsonObject> records(JsonObject spec, java.util.function.UnaryOperator<String> wanted) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> m : spec.getAsJsonObject("match").entrySet()) {
            values.put(m.getKey(), wanted.apply(m.getValue().getAsString()));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : collection(spec.get("collection").getAsString())) {
            boolean all = true;
            for (Map.Entry<String, String> v : values.entrySet()) {
                all &= text(e.getAsJsonObject(), v.getKey()).equals(v.getValue());
            }
            if (all) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /**
     * The route's "join" (item field -> {"collection": c, "match": {c's field -> item's field}}):
     * a copy of the listed (or got) item whose field holds the records of c that belong to it, such as a
     * booking's complaints or a message's replies; with "any": true whether there is one, such as
     * whether a card is its customer's default. Without "join" the item itself.
     */
    private JsonObject join(JsonObject route, JsonObject item) {
        if (!route.has("join")) {
            return item;
        }
        JsonObject copy = item.deepCopy();
        for (Map.Entry<String, JsonElement> j : route.getAsJsonObject("join").entrySet()) {
            JsonArray children = new JsonArray();
            records(j.getValue().getAsJsonObject(), field -> text(item, field)).forEach(children::add);
            copy.add(j.getKey(), j.getValue().getAsJsonObject().has("any") ? new JsonPrimitive(!children.isEmpty()) : children);
        }
        return copy;
    }

    /**
     * The route's "reply" (answer field -> item field): the answer also carries fields of the added
     * or changed item under the names the app reads, e.g. booking_id from original_booking_id.
     */
    private static void reply(JsonObject route, JsonObject item, JsonObject out) {
        if (!route.has("reply")) {
            return;
        }
        for (Map.Entry<String, JsonElement> r : route.getAsJsonObject("reply").entrySet()) {
            JsonElement value = item.get(r.getValue().getAsString());
            if (value != null) {
                out.add(r.getKey(), value.deepCopy());
            }
        }
    }

    /**
     * The route's "group" (a field): in place of the listed items, one {field: value, "count": n}
     * for each value of the field, in the order first met, e.g. the number of bookings per status.
     */
    private static JsonArray group(String field, JsonArray items) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement e : items) {
            String value = text(e.getAsJsonObject(), field);
            JsonObject g = groups.computeIfAbsent(value, v -> {
                JsonObject o = new JsonObject();
                o.add(field, e.getAsJsonObject().get(field));
                o.addProperty("count", 0);
                return o;
            });
            g.addProperty("count", g.get("count").getAsInt() + 1);
        }
        JsonArray out = new JsonArray();
        groups.values().forEach(out::add);
        return out;
    }

    /** Adds the fields of b into a; an object field present in both is merged in turn. */
    private static void merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            JsonElement old = a.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                a.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    /**
     * The route's "increase" (item field -> request parameter): adds the parameter's number to the
     * item's number, e.g. a payment's amount to a booking's paid_amount.
     */
    private static void increase(JsonObject route, Map<String, String> params, JsonObject item) {
        if (!route.has("increase")) {
            return;
        }
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("increase").entrySet()) {
            String value = params.get(f.getValue().getAsString());
            if (value != null && value.trim().matches("-?\\d*\\.?\\d+")) {
                double old = item.has(f.getKey()) && item.get(f.getKey()).isJsonPrimitive() ? item.get(f.getKey()).getAsDouble() : 0;
                item.addProperty(f.getKey(), old + Double.parseDouble(value.trim()));
            }
        }
    }

    /**
     * The route's "append" (array path -> {child field -> spec}): adds to the item's array (e.g.
     * "invoice.payments") a child made from the request, with the next "id" of that array across
     * the collection's items. The specs are those of "fields"; absent parameters are left out. When
     * the child's "id" (from an "id" spec) is one the array holds, that child takes the fields instead.
     */
    private static void append(JsonObject route, Map<String, String> params, JsonObject user, JsonObject item, JsonArray items) {
        if (!route.has("append")) {
            return;
        }
        for (Map.Entry<String, JsonElement> a : route.getAsJsonObject("append").entrySet()) {
            long id = 0;
            for (JsonElement other : items) {
                JsonArray list = array(other.getAsJsonObject(), a.getKey());
                id = Math.max(id, list == null ? 0 : nextId(list, "id") - 1);
            }
            JsonObject child = new JsonObject();
            child.addProperty("id", id + 1);
            for (Map.Entry<String, JsonElement> f : a.getValue().getAsJsonObject().entrySet()) {
                // "@id": the child's own id, for a list whose items name their id otherwise
                String value = f.getValue().getAsString().equals("@id") ? null : value(f.getValue().getAsString(), params, user);
                if (value != null) {
                    child.add(f.getKey(), primitive(value));
                }
            }
            for (Map.Entry<String, JsonElement> f : a.getValue().getAsJsonObject().entrySet()) {
                if (f.getValue().getAsString().equals("@id")) {
                    child.add(f.getKey(), child.get("id"));
                }
            }
            JsonObject target = item;
            String[] parts = a.getKey().split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                if (!target.has(parts[i]) || !target.get(parts[i]).isJsonObject()) {
                    target.add(parts[i], new JsonObject());
                }
                target = target.getAsJsonObject(parts[i]);
            }
            if (!target.has(parts[parts.length - 1]) || !target.get(parts[parts.length - 1]).isJsonArray()) {
                target.add(parts[parts.length - 1], new JsonArray());
            }
            JsonArray list = target.getAsJsonArray(parts[parts.length - 1]);
            JsonObject same = null;
            for (JsonElement e : list) {
                // a child spec "id" that names an existing child edits that child instead
                same = text(e.getAsJsonObject(), "id").equals(text(child, "id")) ? e.getAsJsonObject() : same;
            }
            if (same != null) {
                merge(same, child);
            } else {
                list.add(child);
            }
        }
    }

    /**
     * The route's "update" (array path -> {"where": {child field -> spec}, "fields": {child field ->
     * spec}}): sets the fields (specs of "fields") of each child of the item's array whose fields
     * equal the "where" values, e.g. the visit that a check-out names.
     */
    private static void update(JsonObject route, Map<String, String> params, JsonObject user, JsonObject item) {
        if (!route.has("update")) {
            return;
        }
        for (Map.Entry<String, JsonElement> u : route.getAsJsonObject("update").entrySet()) {
            JsonObject spec = u.getValue().getAsJsonObject();
            JsonArray list = array(item, u.getKey());
            for (int i = 0; list != null && i < list.size(); i++) {
                boolean all = true;
                for (Map.Entry<String, String> w : wanted(spec, "where", params, user).entrySet()) {
                    all &= w.getValue() != null && w.getValue().equals(text(list.get(i).getAsJsonObject(), w.getKey()));
                }
                if (all) {
                    copyFields(spec, params, user, list.get(i).getAsJsonObject());
                }
            }
        }
    }

    /**
     * The route's "record" ({"collection", "fields": {record field -> "@item.<path>" of the changed
     * item, or a spec of "fields"}}): also adds a record made from the request and the item to
     * that collection, e.g. a payment of a booking to the customer's payments list.
     */
    private void record(JsonObject route, Map<String, String> params, JsonObject user, JsonObject item) {
        if (!route.has("record")) {
            return;
        }
        JsonObject spec = route.getAsJsonObject("record");
        JsonArray into = collection(spec.get("collection").getAsString());
        JsonObject record = new JsonObject();
        record.addProperty("id", nextId(into, "id"));
        for (Map.Entry<String, JsonElement> f : spec.getAsJsonObject("fields").entrySet()) {
            String from = f.getValue().getAsString();
            String value = from.startsWith("@item.") ? null : value(from, params, user);
            JsonElement element = from.startsWith("@item.") ? at(item, from.substring("@item.".length()))
                    : value == null ? null : primitive(value);
            if (element != null) {
                record.add(f.getKey(), element.deepCopy());
            }
        }
        into.add(record);
    }

    /**
     * The route's "remove" (array path -> {"id": request parameter, "decrease": {item field -> child
     * field}}): takes out of the item's array the child whose "id" the parameter names, and takes
     * the child's numbers off the item's, e.g. a deleted payment's amount off the paid_amount.
     */
    private static void remove(JsonObject route, Map<String, String> params, JsonObject item) {
        if (!route.has("remove")) {
            return;
        }
        for (Map.Entry<String, JsonElement> r : route.getAsJsonObject("remove").entrySet()) {
            JsonObject spec = r.getValue().getAsJsonObject();
            JsonArray list = array(item, r.getKey());
            String id = params.getOrDefault(spec.get("id").getAsString(), "");
            // the parameter names one id, or several as a JSON array ([3,4] or [{"id":3}])
            List<String> ids = new ArrayList<>();
            if (id.trim().startsWith("[")) {
                for (JsonElement e : JsonParser.parseString(id).getAsJsonArray()) {
                    ids.add(e.isJsonObject() ? text(e.getAsJsonObject(), "id") : e.getAsString());
                }
            } else if (!id.isEmpty()) {
                ids.add(id);
            }
            for (int i = list == null ? 0 : list.size() - 1; list != null && i >= 0; i--) {
                JsonObject child = list.get(i).getAsJsonObject();
                if (!ids.contains(text(child, "id"))) {
                    continue;
                }
                list.remove(i);
                JsonObject decrease = spec.has("decrease") ? spec.getAsJsonObject("decrease") : new JsonObject();
                for (Map.Entry<String, JsonElement> d : decrease.entrySet()) {
                    double old = item.has(d.getKey()) ? item.get(d.getKey()).getAsDouble() : 0;
                    double less = child.has(d.getValue().getAsString()) ? child.get(d.getValue().getAsString()).getAsDouble() : 0;
                    item.addProperty(d.getKey(), old - less);
                }
            }
        }
    }

    /**
     * The route's "sum" (item field -> "array.child field"): sets the item's number to the sum of
     * that field over the array, e.g. a booking's sub total over its services once one is added or
     * edited.
     */
    private static void sum(JsonObject route, JsonObject item) {
        if (!route.has("sum")) {
            return;
        }
        for (Map.Entry<String, JsonElement> s : route.getAsJsonObject("sum").entrySet()) {
            String path = s.getValue().getAsString();
            JsonArray list = array(item, path.substring(0, path.lastIndexOf('.')));
            double total = 0;
            for (int i = 0; list != null && i < list.size(); i++) {
                total += number(list.get(i).getAsJsonObject(), path.substring(path.lastIndexOf('.') + 1));
            }
            item.addProperty(s.getKey(), total);
        }
    }

    /**
     * The route's "tax" (item field -> {"lines": array path "a.total" of the item, "rate": the lines'
     * percent field, "include": {"collection", "match": {record field -> item field}, "field"}}):
     * rebuilds the item's tax lines, one {"name": percent, "value": tax} for each percent of the lines,
     * the tax taken out of the lines' totals where the matched record's field is true (prices
     * include tax), else added on top; e.g. a booking's tax lines once a service is saved.
     */
    private void tax(JsonObject route, JsonObject item) {
        if (!route.has("tax")) {
            return;
        }
        for (Map.Entry<String, JsonElement> t : route.getAsJsonObject("tax").entrySet()) {
            JsonObject spec = t.getValue().getAsJsonObject();
            String path = spec.get("lines").getAsString();
            JsonObject include = spec.getAsJsonObject("include");
            boolean included = false;
            for (JsonObject record : records(include, field -> text(item, field))) {
                included = text(record, include.get("field").getAsString()).equals("true");
            }
            Map<Double, Double> byRate = new LinkedHashMap<>();
            JsonArray lines = array(item, path.substring(0, path.lastIndexOf('.')));
            for (int i = 0; lines != null && i < lines.size(); i++) {
                double rate = number(lines.get(i).getAsJsonObject(), spec.get("rate").getAsString());
                double total = number(lines.get(i).getAsJsonObject(), path.substring(path.lastIndexOf('.') + 1));
                if (rate > 0) {
                    byRate.merge(rate, included ? total * rate / (100 + rate) : total * rate / 100, Double::sum);
                }
            }
            JsonArray taxes = new JsonArray();
            for (Map.Entry<Double, Double> r : byRate.entrySet()) {
                JsonObject line = new JsonObject();
                line.addProperty("name", r.getKey());
                line.addProperty("value", Math.round(r.getValue() * 100) / 100.0);
                taxes.add(line);
            }
            item.add(t.getKey(), taxes);
        }
    }

    /**
     * The route's "attach" (item field -> {"collection", "match": {record field -> item field}}):
     * when the item has no such field yet, sets it to a copy of the matching record of the other
     * collection, e.g. the invoice the server makes for a booking.
     */
    private void attach(JsonObject route, JsonObject item) {
        if (!route.has("attach")) {
            return;
        }
        for (Map.Entry<String, JsonElement> a : route.getAsJsonObject("attach").entrySet()) {
            if (item.has(a.getKey()) && !item.get(a.getKey()).isJsonNull()) {
                continue;
            }
            JsonObject spec = a.getValue().getAsJsonObject();
            for (JsonObject record : records(spec, field -> text(item, field))) {
                // "field": only that field of the record, e.g. a form's fields to be filled in
                item.add(a.getKey(), (spec.has("field") ? record.get(spec.get("field").getAsString()) : record).deepCopy());
                break;
            }
        }
    }

    /**
     * The route's "merge" (item array field -> {"from": request parameter holding a JSON array,
     * "key": "entry field=element field", "fields": {entry field -> element field}, "first": {item
     * field -> entry field}}): each element of the parameter's array fills the fields of the array
     * entry it names, e.g. the values the app sends for a form's fields; "first" sets an item field
     * to the first non-empty one of the entries' fields (the form's main value).
     */
    private static void mergeSent(JsonObject route, Map<String, String> params, JsonObject item) {
        if (!route.has("merge")) {
            return;
        }
        for (Map.Entry<String, JsonElement> m : route.getAsJsonObject("merge").entrySet()) {
            JsonObject spec = m.getValue().getAsJsonObject();
            JsonArray entries = array(item, m.getKey());
            String raw = params.get(spec.get("from").getAsString());
            JsonElement sent = raw == null || raw.isEmpty() ? null : JsonParser.parseString(raw);
            String[] key = spec.get("key").getAsString().split("=");
            for (int i = 0; entries != null && sent != null && sent.isJsonArray() && i < sent.getAsJsonArray().size(); i++) {
                JsonObject element = sent.getAsJsonArray().get(i).getAsJsonObject();
                for (JsonElement entry : entries) {
                    if (text(entry.getAsJsonObject(), key[0]).equals(text(element, key[1]))) {
                        for (Map.Entry<String, JsonElement> f : spec.getAsJsonObject("fields").entrySet()) {
                            // an entry field "a.0.b": field b of the first element of the entry's array a
                            int dot = f.getKey().lastIndexOf('.');
                            JsonElement target = dot < 0 ? entry : at(entry.getAsJsonObject(), f.getKey().substring(0, dot));
                            if (target != null && target.isJsonObject()) {
                                target.getAsJsonObject().addProperty(f.getKey().substring(dot + 1), text(element, f.getValue().getAsString()));
                            }
                        }
                    }
                }
            }
            JsonObject first = spec.has("first") ? spec.getAsJsonObject("first") : new JsonObject();
            for (Map.Entry<String, JsonElement> f : first.entrySet()) {
                for (JsonElement entry : entries == null ? new JsonArray() : entries) {
                    String value = text(entry.getAsJsonObject(), f.getValue().getAsString());
                    if (!value.isEmpty()) {
                        item.addProperty(f.getKey(), value);
                        break;
                    }
                }
            }
        }
    }

    /** The array at the path "a.b" of the item, or null. */
    private static JsonArray array(JsonObject item, String path) {
        JsonElement e = at(item, path);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /** The element at the path: "a.b" names field b of the item's object a, "a.0.b" field b of the first element of its array a. */
    private static JsonElement at(JsonObject item, String path) {
        JsonElement e = item;
        for (String part : path.split("\\.")) {
            e = e != null && e.isJsonObject() ? e.getAsJsonObject().get(part)
                    : e != null && e.isJsonArray() && part.matches("\\d+") && Integer.parseInt(part) < e.getAsJsonArray().size()
                    ? e.getAsJsonArray().get(Integer.parseInt(part)) : null;
        }
        return e;
    }

    /**
     * Signs in the matched user whose credentials the request carries: one of the route's
     * "credentials" sets (default [["email", "password"]]; the email ignores case) must be sent and
     * equal the user's fields. The answer holds the role, whether the email has an account of another
     * role, the user (less the password) under the key, and the fields of the user's own "answer"
     * object at the top level. When several users pass, a route with "multi" lets the app choose (see multi).
     */
    private JsonObject login(JsonObject route, Map<String, String> params, String key, List<JsonObject> matched) {
        JsonArray sets = route.has("credentials") ? route.getAsJsonArray("credentials") : JsonParser.parseString("[[\"email\",\"password\"]]").getAsJsonArray();
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : matched) {
            for (JsonElement set : sets) {
                boolean all = true;
                for (JsonElement field : set.getAsJsonArray()) {
                    String name = field.getAsString();
                    String sent = params.get(name);
                    all &= sent != null && (name.equals("email") ? text(user, name).equalsIgnoreCase(sent) : text(user, name).equals(sent));
                }
                if (all) {
                    users.add(user);
                    break;
                }
            }
        }
        if (users.isEmpty()) {
            return denied("The email or password you entered is incorrect");
        }
        if (users.size() > 1 && route.has("multi")) {
            return multi(route, users);
        }
        JsonObject user = users.get(0);
        JsonObject out = success();
        out.addProperty("user_role", text(user, "user_role"));
        out.addProperty("has_another_user_role", anotherRole(collection(route.get("collection").getAsString()), user));
        if (route.has("keep")) {
            // "keep": {"collection", "fields"}: a record that the log-in leaves, e.g. the push token it sends
            JsonObject kept = new JsonObject();
            copyFields(route.getAsJsonObject("keep"), params, user, kept);
            collection(route.getAsJsonObject("keep").get("collection").getAsString()).add(kept);
        }
        JsonObject result = user.deepCopy();
        result.remove("password");
        result.remove("answer");
        out.add(key, result);
        if (user.has("answer")) {
            merge(out, user.getAsJsonObject("answer"));
        }
        return out;
    }

    /** Whether another account of the user's email, among the users, has another role. */
    private static boolean anotherRole(JsonArray users, JsonObject user) {
        boolean another = false;
        for (JsonElement other : users) {
            another |= text(other.getAsJsonObject(), "email").equalsIgnoreCase(text(user, "email")) && !text(other.getAsJsonObject(), "user_role").equals(text(user, "user_role"));
        }
        return another;
    }

    /**
     * The answer when one email has several accounts: user_role "multi" and, for each answer key
     * of the route's "multi", the accounts' values of the named field (or objects of named fields),
     * for the app to choose from.
     */
    private static JsonObject multi(JsonObject route, List<JsonObject> users) {
        JsonObject out = success();
        out.addProperty("user_role", "multi");
        for (Map.Entry<String, JsonElement> m : route.getAsJsonObject("multi").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonObject user : users) {
                if (m.getValue().isJsonObject()) {
                    JsonObject choice = new JsonObject();
                    for (Map.Entry<String, JsonElement> f : m.getValue().getAsJsonObject().entrySet()) {
                        // "a|b": the first of the fields that the account has
                        String value = "";
                        for (String field : f.getValue().getAsString().split("\\|")) {
                            value = value.isEmpty() ? text(user, field) : value;
                        }
                        choice.addProperty(f.getKey(), value);
                    }
                    list.add(choice);
                } else {
                    list.add(text(user, m.getValue().getAsString()));
                }
            }
            out.add(m.getKey(), list);
        }
        return out;
    }

    private static JsonObject success() {
        JsonObject out = new JsonObject();
        out.addProperty("authrezed", 1);
        out.addProperty("type", "success");
        return out;
    }

    private static JsonObject error(String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("authrezed", 1);
        out.addProperty("type", "error");
        out.addProperty("msg", msg);
        return out;
    }

    /** An error that the app reads as not signed in (a failed login, an unknown access token). */
    private static JsonObject denied(String msg) {
        JsonObject out = error(msg);
        out.addProperty("authrezed", 0);
        return out;
    }

    /**
     * Items whose fields equal the route's "match" values (a request parameter's name, "@user.<field>"
     * for a field of the calling user, or "=<text>" for a fixed value), contain, ignoring case, the
     * route's "search" values, hold numbers greater than the route's "above" values and within 0.001
     * of its "near" values (same specs). A match field "a|b" is met when either field equals.
     */
    private static List<JsonObject> match(JsonArray items, JsonObject route, Map<String, String> params, JsonObject user) {
        Map<String, String> match = wanted(route, "match", params, user);
        Map<String, String> search = wanted(route, "search", params, user);
        Map<String, String> above = wanted(route, "above", params, user);
        Map<String, String> near = wanted(route, "near", params, user);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            boolean all = true;
            for (Map.Entry<String, String> m : match.entrySet()) {
                all &= m.getValue() != null && anyEquals(item, m.getKey(), m.getValue());
            }
            for (Map.Entry<String, String> m : search.entrySet()) {
                all &= m.getValue() != null && text(item, m.getKey()).toLowerCase().contains(m.getValue().toLowerCase());
            }
            for (Map.Entry<String, String> m : above.entrySet()) {
                all &= m.getValue() != null && greater(text(item, m.getKey()), m.getValue());
            }
            for (Map.Entry<String, String> m : near.entrySet()) {
                // "near": numbers within 0.001 of the request's, e.g. the place at a point of a map
                all &= m.getValue() != null && m.getValue().matches("-?\\d*\\.?\\d+")
                        && Math.abs(number(item, m.getKey()) - Double.parseDouble(m.getValue())) <= 0.001;
            }
            if (all) {
                out.add(item);
            }
        }
        return out;
    }

    /**
     * The values of the route's field specs (item field -> spec) for this request, worked out once
     * for all items; null where a spec gives none. A spec "?<parameter>" counts only when the request
     * carries the parameter, not empty.
     */
    private static Map<String, String> wanted(JsonObject route, String name, Map<String, String> params, JsonObject user) {
        Map<String, String> out = new LinkedHashMap<>();
        if (!route.has(name)) {
            return out;
        }
        for (Map.Entry<String, JsonElement> m : route.getAsJsonObject(name).entrySet()) {
            String spec = m.getValue().getAsString();
            if (spec.startsWith("?") && params.getOrDefault(spec.substring(1), "").isEmpty()) {
                continue;
            }
            out.put(m.getKey(), value(spec.replaceFirst("^\\?", ""), params, user));
        }
        return out;
    }

    /** Whether one of the item's fields named in "a|b" equals the value. */
    private static boolean anyEquals(JsonObject item, String fields, String wanted) {
        for (String field : fields.split("\\|")) {
            if (wanted.equals(text(item, field))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the value under each of the answer's keys "a,b"; a key "a.b" puts it as field b of an
     * object a; an empty key puts an item's own fields at the top level.
     */
    private static void place(JsonObject out, String keys, JsonElement value) {
        for (String key : keys.split(",")) {
            if (key.isEmpty() && value.isJsonObject()) {
                value.getAsJsonObject().entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
            } else {
                put(out, key, value);
            }
        }
    }

    /** The added or changed items as the answer shows them: with "list": true a list, else the first. */
    private static JsonElement changed(JsonObject route, List<JsonObject> items) {
        if (!route.has("list") || !route.get("list").getAsBoolean()) {
            return items.get(0);
        }
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        return list;
    }

    /** Puts the value under the answer's key; a key "a.b" puts it as field b of an object a. */
    private static void put(JsonObject out, String key, JsonElement value) {
        int dot = key.indexOf('.');
        if (dot < 0) {
            out.add(key, value);
            return;
        }
        JsonObject inner = new JsonObject();
        out.add(key.substring(0, dot), inner);
        put(inner, key.substring(dot + 1), value);
    }

    /** Whether the number a is greater than the number b; false when either is no number. */
    private static boolean greater(String a, String b) {
        try {
            return Double.parseDouble(a) > Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String value(String spec, Map<String, String> params, JsonObject user) {
        if (spec.contains("|") && !spec.startsWith("=")) {
            // "a|b": the first of the specs that gives a value, e.g. "is_audio|=0"
            for (String one : spec.split("\\|")) {
                String value = value(one, params, user);
                if (value != null) {
                    return value;
                }
            }
            return null;
        }
        if (spec.equals("@now")) {
            // the current time, as the app's dates are written
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        }
        if (spec.startsWith("=")) {
            return spec.substring(1);
        }
        if (spec.matches("#\\d+")) {
            // "#<n>": a new code of n random digits, such as a verification code
            StringBuilder code = new StringBuilder();
            for (int i = Integer.parseInt(spec.substring(1)); i > 0; i--) {
                code.append(RANDOM.nextInt(10));
            }
            return code.toString();
        }
        if (spec.startsWith("@user.")) {
            return user == null ? null : text(user, spec.substring("@user.".length()));
        }
        if (spec.startsWith("date:")) {
            // "date:<parameter>": a time in milliseconds written as the app's dates are
            String ms = params.get(spec.substring("date:".length()));
            return ms == null || !ms.trim().matches("\\d+") ? null
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(Long.parseLong(ms.trim())));
        }
        if (spec.startsWith("seconds:")) {
            // "seconds:<parameter>": a time written as the app's dates are, as a Unix timestamp in seconds
            String text = params.get(spec.substring("seconds:".length()));
            if (text == null || text.trim().isEmpty()) {
                return text;
            }
            try {
                return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(text.trim()).getTime() / 1000);
            } catch (java.text.ParseException e) {
                return null;
            }
        }
        if (spec.startsWith("first:")) {
            // "first:<parameter>": the first element of the parameter's JSON array, e.g. an uploaded file
            String raw = params.get(spec.substring("first:".length()));
            JsonElement json = raw == null || raw.isEmpty() ? null : JsonParser.parseString(raw);
            return json != null && json.isJsonArray() && json.getAsJsonArray().size() > 0 ? json.getAsJsonArray().get(0).getAsString() : null;
        }
        if (spec.startsWith("csv:")) {
            // "csv:<parameter>": the elements of the parameter's JSON array as "a,b", e.g. chosen ids
            String raw = params.get(spec.substring("csv:".length()));
            if (raw == null || !raw.trim().startsWith("[")) {
                return null;
            }
            List<String> parts = new ArrayList<>();
            JsonParser.parseString(raw).getAsJsonArray().forEach(e -> parts.add(e.getAsString()));
            return String.join(",", parts);
        }
        if (spec.startsWith("re:")) {
            // "re:<pattern>:<parameter>": the first group of the pattern in the parameter, e.g. the
            // street number of an address written "5 Beach Road, Bondi NSW 2026"
            String raw = params.get(spec.substring(spec.lastIndexOf(':') + 1));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(spec.substring(3, spec.lastIndexOf(':'))).matcher(raw == null ? "" : raw);
            return m.find() ? m.group(1) : null;
        }
        if (spec.startsWith("yes:")) {
            // "yes:<parameter>": a yes/no answer (Yes, true or 1 is yes) kept as the flag 1 or 0
            String answer = params.get(spec.substring("yes:".length()));
            return answer == null ? null : answer.matches("(?i)yes|true|1") ? "1" : "0";
        }
        if (spec.startsWith("last4:")) {
            // "last4:<parameter>": a card number masked to its last four digits; of a gateway token
            // made by the payment stand-ins (<prefix><brand><last four>_<hash>), the digits before "_"
            String card = params.get(spec.substring("last4:".length()));
            String digits = card == null ? "" : (card.contains("_") ? card.substring(0, card.lastIndexOf('_')) : card).replaceAll("\\D", "");
            return digits.length() < 4 ? null : "XXXXXXXXXXXX" + digits.substring(digits.length() - 4);
        }
        return params.get(spec);
    }

    /**
     * The route's "json" (names of request parameters holding a JSON object, such as a whole
     * booking): each field of the object becomes the parameter "<name>.<field>".
     */
    private static void unpack(JsonObject route, Map<String, String> params) {
        if (!route.has("json")) {
            return;
        }
        for (JsonElement name : route.getAsJsonArray("json")) {
            String raw = params.get(name.getAsString());
            JsonElement json = raw == null ? null : JsonParser.parseString(raw);
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : json.getAsJsonObject().entrySet()) {
                    params.put(name.getAsString() + "." + f.getKey(), text(json.getAsJsonObject(), f.getKey()));
                }
            }
        }
    }

    /**
     * The route's "fields_lookup" (item field -> {"collection", "match": {record field -> request
     * parameter}, "field"}): sets the item field to "field" of the collection's record that the
     * request names, e.g. a booking's status name from the status id the app sends; "field":
     * "@another_role" sets whether another record of the record's email has another role (a user's).
     */
    private void lookupFields(JsonObject route, Map<String, String> params, JsonObject item) {
        if (!route.has("fields_lookup")) {
            return;
        }
        for (Map.Entry<String, JsonElement> l : route.getAsJsonObject("fields_lookup").entrySet()) {
            JsonObject spec = l.getValue().getAsJsonObject();
            for (JsonObject record : records(spec, params::get)) {
                item.add(l.getKey(), spec.get("field").getAsString().equals("@another_role")
                        ? new JsonPrimitive(anotherRole(collection(spec.get("collection").getAsString()), record)) : record.get(spec.get("field").getAsString()));
                break;
            }
        }
    }

    /**
     * Copies the route's "fields" (item field -> request parameter, or another spec of value(): a
     * fixed "=<text>", a field of the calling user, the time) into the item. An item field "a.b"
     * names field b of the item's object a.
     */
    private static void copyFields(JsonObject route, Map<String, String> params, JsonObject user, JsonObject item) {
        if (!route.has("fields")) {
            return;
        }
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("fields").entrySet()) {
            String spec = f.getValue().getAsString();
            if (spec.startsWith("json:")) {
                // "json:<parameter>": the parameter's JSON (an array or object) as it is
                String raw = params.get(spec.substring("json:".length()));
                if (raw != null && !raw.isEmpty()) {
                    item.add(f.getKey(), JsonParser.parseString(raw));
                }
                continue;
            }
            if (spec.startsWith("add:")) {
                // "add:<parameter>": the elements of the parameter's JSON array join the item's array
                String raw = params.getOrDefault(spec.substring("add:".length()), "");
                if (raw.trim().startsWith("[")) {
                    if (!item.has(f.getKey()) || !item.get(f.getKey()).isJsonArray()) {
                        item.add(f.getKey(), new JsonArray());
                    }
                    item.getAsJsonArray(f.getKey()).addAll(JsonParser.parseString(raw).getAsJsonArray());
                }
                continue;
            }
            if (spec.startsWith("each:")) {
                // "each:<parameter>:<a>,<b>": for each element of the parameter's JSON array, an
                // object whose fields a and b hold it, e.g. the sizes of an uploaded photo
                String[] parts = spec.split(":", 3);
                String raw = params.getOrDefault(parts[1], "");
                if (raw.trim().startsWith("[")) {
                    JsonArray list = new JsonArray();
                    for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) {
                        JsonObject child = new JsonObject();
                        for (String name : parts[2].split(",")) {
                            child.add(name, e.deepCopy());
                        }
                        list.add(child);
                    }
                    item.add(f.getKey(), list);
                }
                continue;
            }
            String value = value(spec, params, user);
            if (value != null) {
                JsonObject target = item;
                String field = f.getKey();
                int dot = field.lastIndexOf('.');
                if (dot > 0) {
                    // "a.0.b": field b of the first element of the item's array a
                    JsonElement inner = at(item, field.substring(0, dot));
                    target = inner instanceof JsonObject ? (JsonObject) inner : null;
                    field = field.substring(dot + 1);
                }
                if (target == null) {
                    // the item has no such object (e.g. a booking without an invoice): nothing to set
                    continue;
                }
                JsonElement old = target.get(field);
                boolean number = old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber();
                target.add(field, number && value.matches("-?\\d+") ? new JsonPrimitive(Long.parseLong(value))
                        : number && value.matches("-?\\d*\\.\\d+") ? new JsonPrimitive(Double.parseDouble(value))
                        : new JsonPrimitive(value));
            }
        }
    }

    /** A sent value as the records keep it: a number when it reads as one, else text. */
    private static JsonPrimitive primitive(String value) {
        return value.matches("-?\\d*\\.?\\d+") ? new JsonPrimitive(Double.parseDouble(value)) : new JsonPrimitive(value);
    }

    private static double number(JsonObject item, String field) {
        String value = text(item, field);
        return value.matches("-?\\d*\\.?\\d+") ? Double.parseDouble(value) : 0;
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
        JsonElement e = at(item, key);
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
}
