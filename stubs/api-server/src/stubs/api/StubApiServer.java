/*
 * Stand-in for the holiday company's REST API (Constants.SERVER + "/api/android") that the
 * fetcher's Retrofit service syncs from and RequestCallBackActivity posts call-back requests to.
 * It serves the JSON files in its data folder (one array of rows per resource) on 127.0.0.1:
 *
 *   GET  {base}/{resource}?since=&with=&with_deleted=   {"data":[...]}
 *   GET  {base}/{resource}/{id}?with=                   {"data":{...}}, 404 {"error":...}
 *   POST {base}/callbacks                               stores the body, 201 {"data":{...,"id":n}}
 *   GET  /images/{name}.png                             a plain solid-colour PNG made here
 *
 * "since" (UTC, yyyy-MM-dd HH:mm:ss as the client sends it) keeps rows whose updated_at or
 * deleted_at is at or after it; rows with deleted_at come only with with_deleted=true. "with"
 * names embeds, resolved through the table in embeds.json: "one" looks a row up in another
 * resource by a *_id field of this row, "many" gives {"data":[...]} of the rows of another
 * resource whose "key" field holds this row's id ("merge" lays that child's named embed over it).
 * Embedded rows carry their own resource's "defaults" embeds, plus the dotted ones asked for
 * (region.background). "{{server}}" in the data becomes this server's URL.
 */
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class StubApiServer {

    public static final String BASE_PATH = "/api/android";
    private static final String SERVER_TOKEN = "{{server}}";
    private static final String EMBEDS_FILE = "embeds.json";
    private static final String CALLBACKS = "callbacks";

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Map<String, JsonArray> mTables = new HashMap<>();
    private final List<JsonObject> mCallbacks = new ArrayList<>();
    private final File mDataDir;
    private final int mRequestedPort;
    private JsonObject mEmbeds = new JsonObject();
    private volatile HttpServer mServer;
    private int mPort;

    /**
     * Data from the folder named by the system property stub.data, by default
     * stubs/api-server/data under the working directory. Port 0 takes a free port.
     */
    public StubApiServer(int port) {
        this(port, new File(System.getProperty("stub.data", "stubs/api-server/data")));
    }

    public StubApiServer(int port, File dataDir) {
        mRequestedPort = port;
        mDataDir = dataDir;
    }

    public synchronized StubApiServer start() throws IOException {
        load();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mRequestedPort), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mPort = mServer.getAddress().getPort();
        return this;
    }

    /**
     * Not synchronized: HttpServer.stop waits for the handler thread, which may be waiting for
     * this object's lock.
     */
    public void stop() {
        HttpServer server = mServer;
        mServer = null;
        if (server != null) {
            server.stop(0);
        }
    }

    public int getPort() {
        return mPort;
    }

    /**
     * The value for the system property api.server: http://127.0.0.1:port (no path).
     */
    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * The posted call-back requests in arrival order, each with the id it was given.
     */
    public synchronized List<JsonObject> callbacks() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject callback : mCallbacks) {
            copy.add(callback.deepCopy());
        }
        return copy;
    }

    /**
     * Adds the row to the resource, or replaces the row with the same id.
     */
    public synchronized void put(String resource, JsonObject row) {
        JsonArray rows = table(resource);
        int index = indexOf(rows, row.get("id").getAsString());
        if (index < 0) {
            rows.add(row.deepCopy());
        } else {
            rows.set(index, row.deepCopy());
        }
    }

    /**
     * Marks the row deleted at the given time (null: now, in UTC like the client's since) and
     * returns false when there is no such row.
     */
    public synchronized boolean softDelete(String resource, Object id, String timestamp) {
        JsonArray rows = table(resource);
        int index = indexOf(rows, String.valueOf(id));
        if (index < 0) {
            return false;
        }
        String time = timestamp != null ? timestamp : nowUtc();
        JsonObject row = rows.get(index).getAsJsonObject();
        row.addProperty("deleted_at", time);
        row.addProperty("updated_at", time);
        return true;
    }

    private void load() throws IOException {
        File[] files = mDataDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("No data folder: " + mDataDir.getAbsolutePath());
        }
        for (File file : files) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                JsonElement json = new JsonParser().parse(reader);
                String name = file.getName().substring(0, file.getName().length() - ".json".length());
                if (file.getName().equals(EMBEDS_FILE)) {
                    mEmbeds = json.getAsJsonObject();
                } else {
                    mTables.put(name, json.getAsJsonArray());
                }
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path.substring("/images/".length())));
                return;
            }
            String[] parts = path.startsWith(BASE_PATH + "/")
                    ? path.substring(BASE_PATH.length() + 1).split("/") : new String[0];
            if (parts.length == 1 && parts[0].equals(CALLBACKS)) {
                if (method.equals("POST")) {
                    postCallback(exchange);
                } else {
                    sendError(exchange, 405, "Only POST on " + CALLBACKS);
                }
            } else if (parts.length == 0 || parts.length > 2 || !mTables.containsKey(parts[0])) {
                sendError(exchange, 404, "No such resource: " + path);
            } else if (!method.equals("GET")) {
                sendError(exchange, 405, "Only GET on " + parts[0]);
            } else {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                List<String> with = new ArrayList<>();
                for (String embed : query.getOrDefault("with", "").split(",")) {
                    if (!embed.trim().isEmpty()) with.add(embed.trim());
                }
                if (parts.length == 1) {
                    sendList(exchange, parts[0], query.get("since"), "true".equals(query.get("with_deleted")), with);
                } else {
                    sendItem(exchange, parts[0], parts[1], with);
                }
            }
        } catch (RuntimeException e) {
            sendError(exchange, 500, String.valueOf(e));
        }
    }

    private void sendList(HttpExchange exchange, String resource, String since, boolean withDeleted,
                          List<String> with) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonElement element : mTables.get(resource)) {
            JsonObject row = element.getAsJsonObject();
            if (isDeleted(row) && !withDeleted) continue;
            if (since != null && !since.isEmpty() && !changedSince(row, since)) continue;
            data.add(expand(resource, row, with, withDeleted));
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        sendJson(exchange, 200, body);
    }

    private void sendItem(HttpExchange exchange, String resource, String id, List<String> with) throws IOException {
        JsonArray rows = mTables.get(resource);
        int index = indexOf(rows, id);
        if (index < 0 || isDeleted(rows.get(index).getAsJsonObject())) {
            sendError(exchange, 404, "No " + resource + " with id " + id);
            return;
        }
        JsonObject body = new JsonObject();
        body.add("data", expand(resource, rows.get(index).getAsJsonObject(), with, false));
        sendJson(exchange, 200, body);
    }

    private void postCallback(HttpExchange exchange) throws IOException {
        JsonObject callback;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            callback = new JsonParser().parse(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            sendError(exchange, 400, "Body must be a JSON object");
            return;
        }
        callback.addProperty("id", mCallbacks.size() + 1);
        mCallbacks.add(callback);
        JsonObject body = new JsonObject();
        body.add("data", callback.deepCopy());
        sendJson(exchange, 201, body);
    }

    /**
     * A copy of the row with the named embeds added. "a.b" embeds a, and b inside it.
     */
    private JsonObject expand(String resource, JsonObject row, List<String> with, boolean withDeleted) {
        JsonObject out = row.deepCopy();
        JsonObject config = mEmbeds.getAsJsonObject(resource);
        JsonObject specs = config != null ? config.getAsJsonObject("embeds") : null;
        if (specs == null) return out;

        Map<String, List<String>> nested = new LinkedHashMap<>();
        for (String embed : with) {
            int dot = embed.indexOf('.');
            String name = dot < 0 ? embed : embed.substring(0, dot);
            if (!nested.containsKey(name)) nested.put(name, new ArrayList<String>());
            if (dot >= 0) nested.get(name).add(embed.substring(dot + 1));
        }
        for (Map.Entry<String, List<String>> entry : nested.entrySet()) {
            JsonObject spec = specs.getAsJsonObject(entry.getKey());
            if (spec == null) continue;
            JsonElement value = resolve(row, spec, entry.getValue(), withDeleted);
            if (value != null) out.add(entry.getKey(), value);
        }
        return out;
    }

    private JsonElement resolve(JsonObject row, JsonObject spec, List<String> dotted, boolean withDeleted) {
        String key = spec.get("key").getAsString();
        if (spec.has("one")) {
            String target = spec.get("one").getAsString();
            JsonElement id = row.get(key);
            if (id == null || id.isJsonNull()) return null;
            JsonArray rows = table(target);
            int index = indexOf(rows, id.getAsString());
            return index < 0 ? null : expand(target, rows.get(index).getAsJsonObject(), subEmbeds(target, dotted, null), withDeleted);
        }

        String target = spec.get("many").getAsString();
        String merge = spec.has("merge") ? spec.get("merge").getAsString() : null;
        String id = row.get("id").getAsString();
        JsonArray data = new JsonArray();
        for (JsonElement element : table(target)) {
            JsonObject child = element.getAsJsonObject();
            JsonElement parentId = child.get(key);
            if (parentId == null || parentId.isJsonNull() || !parentId.getAsString().equals(id)) continue;
            if (isDeleted(child) && !withDeleted) continue;
            JsonObject expanded = expand(target, child, subEmbeds(target, dotted, merge), withDeleted);
            JsonElement merged = merge != null ? expanded.remove(merge) : null;
            if (merged != null && merged.isJsonObject()) {
                for (Map.Entry<String, JsonElement> field : merged.getAsJsonObject().entrySet()) {
                    expanded.add(field.getKey(), field.getValue());
                }
            }
            data.add(expanded);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("data", data);
        return wrapper;
    }

    private List<String> subEmbeds(String resource, List<String> dotted, String extra) {
        List<String> embeds = new ArrayList<>(dotted);
        JsonObject config = mEmbeds.getAsJsonObject(resource);
        if (config != null && config.has("defaults")) {
            for (JsonElement name : config.getAsJsonArray("defaults")) {
                embeds.add(name.getAsString());
            }
        }
        if (extra != null) embeds.add(extra);
        return embeds;
    }

    private JsonArray table(String resource) {
        JsonArray rows = mTables.get(resource);
        if (rows == null) {
            rows = new JsonArray();
            mTables.put(resource, rows);
        }
        return rows;
    }

    private static int indexOf(JsonArray rows, String id) {
        for (int i = 0; i < rows.size(); i++) {
            JsonElement rowId = rows.get(i).getAsJsonObject().get("id");
            if (rowId != null && !rowId.isJsonNull() && rowId.getAsString().equals(id)) return i;
        }
        return -1;
    }

    private static boolean isDeleted(JsonObject row) {
        return row.has("deleted_at") && !row.get("deleted_at").isJsonNull();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" strings sort as the times they name.
     */
    private static boolean changedSince(JsonObject row, String since) {
        for (String field : Arrays.asList("updated_at", "deleted_at")) {
            JsonElement value = row.get(field);
            if (value != null && !value.isJsonNull() && value.getAsString().compareTo(since) >= 0) return true;
        }
        return false;
    }

    /**
     * Now in UTC, written as the client writes "since".
     */
    public static String nowUtc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /**
     * A 64x64 PNG of one colour, picked from the name so different images look different.
     */
    private static byte[] png(String name) throws IOException {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.5f, 0.8f);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        sendJson(exchange, code, body);
    }

    private void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        String json = mGson.toJson(body).replace(SERVER_TOKEN, url());
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Starts on the port given as the first argument (default 8089) and runs until killed.
     */
    public static void main(String[] args) throws IOException {
        StubApiServer server = new StubApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
        System.out.println("Stub API server at " + server.url() + BASE_PATH + " (run with -Dapi.server=" + server.url() + ")");
    }
}
