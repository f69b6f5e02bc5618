// Stand-in for the app's content server, and for the video-info service, the OAuth providers and the
// install tracker it talks to: a small HTTP server on this machine that answers from the catalogue in
// stubs/catalog.json and records the reports, events and install posts it gets.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ContentServer {
    public static final int PORT = 18089;
    private final HttpServer server;
    private final JSONObject catalog;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> issuedCodes = Collections.synchronizedSet(new HashSet<String>());
    private int clients;

    public ContentServer(File catalogFile) throws IOException, JSONException {
        catalog = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        new ContentServer(new File(args.length > 0 ? args[0] : "stubs/catalog.json")).start();
        System.out.println("content server on http://127.0.0.1:" + PORT + "/");
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Each request as "METHOD path {key=value, ...}", oldest first.
     */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/")) {
                    query.put("body", body);
                } else {
                    query.putAll(parse(body));
                }
            }
            received.add(exchange.getRequestMethod() + " " + path + " " + new TreeMap<>(query));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            answer(exchange, path, query, base);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange exchange, String path, Map<String, String> query, String base) throws Exception {
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        switch (path) {
            case "received":
                send(exchange, 200, "application/json", new JSONArray(received()).toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "config":
                String clientId = query.get("client_id");
                if (clientId == null || clientId.isEmpty()) {
                    clientId = "client-" + (++clients);
                }
                json(exchange, 200, new JSONObject().put("client_id", clientId).put("ads", catalog.getJSONObject("ads")));
                return;
            case "featured":
                json(exchange, 200, page(catalog.getJSONArray("featured"), page, base)
                        .put("notify_hour", catalog.getDouble("notify_hour")));
                return;
            case "categories":
                JSONArray codes = new JSONArray();
                for (String code : keys(catalog.getJSONObject("categories"))) {
                    codes.put("category:" + code);
                }
                json(exchange, 200, page(codes, page, base));
                return;
            case "category":
                JSONObject category = catalog.getJSONObject("categories").optJSONObject(query.get("code"));
                if (category == null) {
                    json(exchange, 404, new JSONObject().put("error", "no such category"));
                } else {
                    json(exchange, 200, page(category.getJSONArray("items"), page, base));
                }
                return;
            case "collection":
                JSONObject collection = catalog.getJSONObject("collections").optJSONObject(query.get("id"));
                if (collection == null) {
                    json(exchange, 404, new JSONObject().put("error", "no such collection"));
                } else {
                    JSONArray videos = new JSONArray();
                    for (int i = 0; i < collection.getJSONArray("videos").length(); i++) {
                        videos.put("video:" + collection.getJSONArray("videos").getString(i));
                    }
                    json(exchange, 200, page(videos, page, base));
                }
                return;
            case "video_info":
                String id = query.get("id");
                if (!catalog.getJSONObject("videos").has(id) || contains(catalog.getJSONArray("refused"), id)) {
                    json(exchange, 404, new JSONObject().put("error", 150));
                } else {
                    JSONObject urls = new JSONObject();
                    for (String format : new String[]{"22", "18", "36"}) {
                        urls.put(format, base + "media/" + id + "-" + format + ".mp4");
                    }
                    json(exchange, 200, new JSONObject().put("urls", urls));
                }
                return;
            case "oauth/request_token":
                send(exchange, 200, "text/plain", ("token-" + query.get("vendor")).getBytes(StandardCharsets.UTF_8));
                return;
            case "report":
            case "install":
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                return;
            case "oauth/authorize":
                String code = "code-" + query.get("vendor") + "-" + received.size();
                issuedCodes.add(code);
                send(exchange, 200, "text/html", ("<html><body><a href=\"" + query.get("redirect_uri") + "?code=" + code
                        + "\">Allow</a> <a href=\"" + query.get("redirect_uri") + "?error=access_denied\">Deny</a></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            case "oauth/token":
                if (!issuedCodes.remove(query.get("code"))) {
                    send(exchange, 400, "text/plain", "invalid_grant".getBytes(StandardCharsets.UTF_8));
                } else {
                    json(exchange, 200, new JSONObject().put("access_token", "token-for-" + query.get("code")));
                }
                return;
            default:
                if (path.startsWith("img/")) {
                    send(exchange, 200, "image/png", png(path.hashCode()));
                } else if (path.startsWith("media/")) {
                    send(exchange, 200, "video/mp4", new byte[2048]);
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    /**
     * One page of the entries ("video:ID", "collection:ID", "category:CODE", "ad"), page_size a page.
     */
    private JSONObject page(JSONArray entries, int page, String base) throws JSONException {
        int size = catalog.getInt("page_size");
        int pages = Math.max(1, (entries.length() + size - 1) / size);
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(entries.length(), page * size); i++) {
            items.put(item(entries.getString(i), base));
        }
        return new JSONObject().put("page", page).put("pages", pages).put("items", items);
    }

    private JSONObject item(String entry, String base) throws JSONException {
        String[] kindAndId = entry.split(":", 2);
        switch (kindAndId[0]) {
            case "video":
                return video(kindAndId[1], base);
            case "collection":
                JSONObject collection = catalog.getJSONObject("collections").getJSONObject(kindAndId[1]);
                JSONArray videos = new JSONArray();
                for (int i = 0; i < collection.getJSONArray("videos").length(); i++) {
                    videos.put(video(collection.getJSONArray("videos").getString(i), base));
                }
                return new JSONObject().put("type", "collection").put("id", Long.parseLong(kindAndId[1]))
                        .put("title", collection.getString("title")).put("preview", base + "img/collection-" + kindAndId[1] + ".png")
                        .put("videos", videos).put("index", 0).put("recent", collection.optBoolean("recent"));
            case "category":
                JSONObject category = catalog.getJSONObject("categories").getJSONObject(kindAndId[1]);
                return new JSONObject().put("type", "category").put("code", Long.parseLong(kindAndId[1]))
                        .put("name", category.getString("name")).put("title_color", category.optString("title_color"))
                        .put("icon", base + "img/icon-" + kindAndId[1] + ".png")
                        .put("background", base + "img/background-" + kindAndId[1] + ".png")
                        .put("back", base + "img/back-" + kindAndId[1] + ".png");
            default:
                return new JSONObject().put("type", "ad");
        }
    }

    private JSONObject video(String id, String base) throws JSONException {
        return new JSONObject().put("type", "video").put("id", id)
                .put("title", catalog.getJSONObject("videos").getString(id)).put("preview", base + "img/" + id + ".png");
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        Collections.sort(keys);
        return keys;
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] keyAndValue = pair.split("=", 2);
                values.put(URLDecoder.decode(keyAndValue[0], "UTF-8"),
                        keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1], "UTF-8") : "");
            }
        }
        return values;
    }

    private static void json(HttpExchange exchange, int code, JSONObject body) throws IOException {
        send(exchange, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * A plain 16x9 PNG of one colour, chosen by the seed.
     */
    private static byte[] png(int seed) throws IOException {
        int width = 16, height = 9;
        byte[] rows = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            rows[i++] = 0;
            for (int x = 0; x < width; x++) {
                rows[i++] = (byte) (seed >> 16);
                rows[i++] = (byte) (seed >> 8);
                rows[i++] = (byte) seed;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        byte[] compressed = new byte[rows.length + 64];
        int length = deflater.deflate(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(compressed, length));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long value = crc.getValue();
        out.write(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }
}
