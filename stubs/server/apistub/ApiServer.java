/*
 * Reads the config properties and the data file at construction, then rewrites relative times and
 * "/files/" paths in the parsed data once, before any request. The constructor only creates the
 * HTTP server; start() makes it answer and stop() ends it. Each API request has its body read and
 * its signature checked (401 on failure). Its route is then matched under this instance's lock,
 * because counters change the shared data that find() also reads. An answer is wrapped as {"data":
 * ...}, a null answer gives 404 and a RuntimeException gives 400, while "/files/" requests are
 * served from the files folder by name alone.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the club's web API, which can't be had here: a small HTTP server on this machine
 * that answers every call of the app's APIServices from the data file stubs/server/data.json.
 * It listens on the port of URLPath in src/main/assets/config.properties, checks MyAPI's signed
 * Basic authentication with the credentials of that file, keeps the counters that the calls raise
 * (in memory, from the data file at each start) and serves the files of stubs/server/files.
 * In the data file, "@-35" in a date or time means 35 minutes before the server started, and a
 * path "/files/..." is served by this server. Run it alone: bash stubs/run-server.sh
 */
public class ApiServer {

    private static final String CONFIG = "src/main/assets/config.properties";
    private static final String DATA = "stubs/server/data.json";
    private static final String FILES = "stubs/server/files";
    /** Where the pictures of shared events are kept. */
    public static final File SHARED_DIR = new File("target/api-stand-in");

    private final HttpServer server;
    private final JsonObject data;
    private final String origin;
    private final String base;
    private final String basePath;
    private final String user;
    private final String password;

    public ApiServer() throws IOException {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(CONFIG)) {
            config.load(in);
        }
        URI urlPath = URI.create(config.getProperty("URLPath"));
        origin = urlPath.getScheme() + "://" + urlPath.getAuthority();
        base = config.getProperty("URLPath") + config.getProperty("IDSport") + "/";
        basePath = URI.create(base).getPath();
        user = config.getProperty("WEBSERVICES_USER");
        password = config.getProperty("WEBSERVICES_PWD");

        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        resolve(data, System.currentTimeMillis());

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(urlPath.getHost()), urlPath.getPort()), 0);
        server.createContext(basePath, this::handleApi);
        server.createContext("/files/", this::handleFile);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static ApiServer start() throws IOException {
        ApiServer apiServer = new ApiServer();
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBase() {
        return base;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("API stand-in answering on " + start().getBase());
    }

    /** The object of the data file of that kind ("teams", "matches", "news" or "events") and id. */
    public synchronized JsonObject find(String kind, int id) {
        List<JsonObject> objects = kind.equals("events") ? events() : objects(kind);
        for (JsonObject object : objects) {
            if (object.get("id").getAsInt() == id) {
                return object;
            }
        }
        return null;
    }

    // ---- loading

    /** Relative times become dates (UTC, as the app reads them), "/files/..." paths URLs. */
    private void resolve(JsonElement element, long startMillis) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                resolve(item, startMillis);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : new ArrayList<>(object.keySet())) {
                JsonElement value = object.get(key);
                if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
                    resolve(value, startMillis);
                    continue;
                }
                String text = value.getAsString();
                if (text.startsWith("/files/")) {
                    object.addProperty(key, origin + text);
                } else if (text.startsWith("@")) {
                    Date date = new Date(startMillis + Long.parseLong(text.substring(1)) * 60000L);
                    if (key.equals("date") && object.has("hour")) {
                        object.addProperty("date", utc("yyyy-MM-dd").format(date));
                        object.addProperty("hour", utc("HH:mm:ss").format(date));
                    } else {
                        object.addProperty(key, utc("yyyy-MM-dd HH:mm:ss").format(date));
                    }
                }
            }
        }
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.FRENCH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // ---- HTTP

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (!signed(exchange)) {
                send(exchange, 401, "{\"error\":\"bad signature\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            String route = exchange.getRequestURI().getPath().substring(basePath.length());
            JsonElement answer;
            synchronized (this) {
                answer = answer(exchange.getRequestMethod(), route, query(exchange.getRequestURI()), exchange, body);
            }
            if (answer == null) {
                send(exchange, 404, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                JsonObject envelope = new JsonObject();
                envelope.add("data", answer);
                send(exchange, 200, new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 400, "{\"error\":\"bad request\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        File file = new File(FILES, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf" : "text/html; charset=utf-8";
        send(exchange, 200, Files.readAllBytes(file.toPath()), type);
    }

    /**
     * MyAPI's Basic authentication: "user:hex(HMAC-SHA256(password, METHOD resource timestamp))",
     * where resource is the URL from two characters before the end of the base URL.
     */
    private boolean signed(HttpExchange exchange) {
        String timestamp = exchange.getRequestHeaders().getFirst("X-Timestamp");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (timestamp == null || authorization == null) {
            return false;
        }
        String resource = (origin + exchange.getRequestURI().toString()).substring(base.length() - 2);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal((exchange.getRequestMethod() + " " + resource + " " + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + hex).getBytes(StandardCharsets.UTF_8));
            return expected.equals(authorization);
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- the calls of APIServices; null means 404

    private JsonElement answer(String method, String route, Map<String, String> query, HttpExchange exchange, byte[] body) throws IOException {
        Matcher m;
        boolean get = method.equals("GET");
        if (get && (m = match("notifications/(\\d+)", route)) != null) {
            Set<String> teams = teams(query.get("teams"));
            List<JsonObject> news = new ArrayList<>();
            for (JsonObject item : objects("news")) {
                if (item.get("club_id").getAsInt() == Integer.parseInt(m.group(1)) && (teams == null || teams.contains(item.get("team_id").getAsString()))) {
                    news.add(item);
                }
            }
            news.sort(Comparator.comparing((JsonObject item) -> item.get("date").getAsString()).reversed());
            int nb = query.containsKey("nb") ? Integer.parseInt(query.get("nb")) : news.size();
            return array(news.subList(0, Math.min(nb, news.size())));
        }
        if ((m = match("notification/(\\d+)(/like|/notlike)?", route)) != null) {
            JsonObject news = find("news", Integer.parseInt(m.group(1)));
            if (news == null) {
                return null;
            } else if (get && m.group(2) == null) {
                if ("1".equals(query.get("seen"))) {
                    raise(news, "views", 1);
                }
            } else if (!get && m.group(2) != null) {
                raise(news, m.group(2).equals("/like") ? "like_counter" : "not_like_counter", 1);
            } else {
                return null;
            }
            return news;
        }
        if (get && (m = match("matchs/(home|lives|history)", route)) != null) {
            Set<String> teams = teams(query.get("teams"));
            int status = m.group(1).equals("lives") ? 2 : m.group(1).equals("history") ? 3 : 0;
            List<JsonObject> matches = new ArrayList<>();
            for (JsonObject match : objects("matches")) {
                boolean ofTeams = teams == null || teams.contains(match.get("team_id_1").getAsString()) || teams.contains(match.get("team_id_2").getAsString());
                if (ofTeams && (status == 0 || match.get("match_status_id").getAsInt() == status)) {
                    matches.add(withEvents(match));
                }
            }
            Comparator<JsonObject> byDate = Comparator.comparing((JsonObject match) -> match.get("date").getAsString() + " " + match.get("hour").getAsString());
            matches.sort(status == 3 ? byDate.reversed() : byDate);
            return array(matches);
        }
        if ((m = match("match/(\\d+)(/follow)?", route)) != null) {
            JsonObject match = find("matches", Integer.parseInt(m.group(1)));
            if (match == null || get == (m.group(2) != null)) {
                return null;
            }
            if (!get) {
                raise(match, "follower", 1);
            }
            return withEvents(match);
        }
        if (get && (m = match("teams/club/(\\d+)", route)) != null) {
            List<JsonObject> teams = new ArrayList<>();
            for (JsonObject team : objects("teams")) {
                if (team.get("club_id").getAsInt() == Integer.parseInt(m.group(1))) {
                    teams.add(team);
                }
            }
            return array(teams);
        }
        if (!get && (m = match("event/(\\d+)/(like|notlike|applause|sweet_words|share)", route)) != null) {
            JsonObject event = find("events", Integer.parseInt(m.group(1)));
            if (event == null) {
                return null;
            }
            switch (m.group(2)) {
                case "like":
                    raise(event, "like_counter", 1);
                    break;
                case "notlike":
                    raise(event, "not_like_counter", 1);
                    break;
                case "share":
                    raise(event, "share_counter", 1);
                    break;
                default:
                    // the number of taps travels in the header named like the counter
                    raise(event, m.group(2), Integer.parseInt(exchange.getRequestHeaders().getFirst(m.group(2))));
            }
            return event;
        }
        if (!get && (m = match("club/(\\d+)/event/(\\d+)/share", route)) != null) {
            JsonObject event = find("events", Integer.parseInt(m.group(2)));
            byte[] picture = part(exchange.getRequestHeaders().getFirst("Content-Type"), body, "splashscreen");
            if (event == null || picture == null) {
                return null;
            }
            SHARED_DIR.mkdirs();
            Files.write(new File(SHARED_DIR, "event-" + m.group(2) + ".jpg").toPath(), picture);
            return event;
        }
        return null;
    }

    private static Matcher match(String regex, String route) {
        Matcher matcher = Pattern.compile(regex).matcher(route);
        return matcher.matches() ? matcher : null;
    }

    /** "3,5," gives {3, 5}; no team at all gives null, which filters nothing. */
    private static Set<String> teams(String list) {
        Set<String> teams = new HashSet<>();
        if (list != null) {
            for (String team : list.split(",")) {
                if (!team.trim().isEmpty()) {
                    teams.add(team.trim());
                }
            }
        }
        return teams.isEmpty() ? null : teams;
    }

    private List<JsonObject> objects(String kind) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(kind)) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    private List<JsonObject> events() {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject match : objects("matches")) {
            for (JsonElement event : match.getAsJsonArray("events")) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }

    /** A copy of the match whose events come newest first, as the app reads them. */
    private static JsonObject withEvents(JsonObject match) {
        JsonObject copy = match.deepCopy();
        List<JsonElement> events = new ArrayList<>();
        copy.getAsJsonArray("events").forEach(events::add);
        events.sort(Comparator.comparing((JsonElement event) -> event.getAsJsonObject().get("time").getAsString()).reversed());
        JsonArray sorted = new JsonArray();
        events.forEach(sorted::add);
        copy.add("events", sorted);
        return copy;
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        objects.forEach(array::add);
        return array;
    }

    private static void raise(JsonObject object, String counter, int by) {
        object.addProperty(counter, (object.has(counter) ? object.get(counter).getAsInt() : 0) + by);
    }

    /** The content of the multipart/form-data part of that name, or null. */
    private static byte[] part(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; start = text.indexOf(boundary, start + boundary.length())) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf("\r\n" + boundary, headersEnd);
            if (headersEnd < 0 || end < 0) {
                return null;
            }
            if (text.substring(start, headersEnd).contains("name=\"" + name + "\"")) {
                return text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
