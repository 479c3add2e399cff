// Stands in for the wallpaper app's API server, which can't be had here. It serves the calls of
// CommonApi from the data file wallpaper-data.json (a test resource), computing every answer from
// the request and the live data, plus the picture and update-package addresses it hands out.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class WallpaperApiServer {

    private static final String DATA_FILE = "/wallpaper-data.json";
    private static final String SMALL = "360\u00d7640";
    private static final String DEFAULT_DOWNLOAD = "1080\u00d71920";
    private static final int MAX_W = 270;
    private static final int MAX_H = 480;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject data;
    private final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
    private HttpServer server;

    private WallpaperApiServer(JsonObject data) {
        this.data = data;
    }

    /** Loads a fresh copy of the data file and serves it on 127.0.0.1 at a free port. */
    public static WallpaperApiServer start() {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = WallpaperApiServer.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + DATA_FILE);
            }
            JsonObject data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            WallpaperApiServer s = new WallpaperApiServer(data);
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "wallpaper-api-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.server.setExecutor(executor);
            s.server.createContext("/", s::handle);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public JsonObject data() {
        return data;
    }

    public List<JsonObject> feedback() {
        synchronized (feedback) {
            return new ArrayList<JsonObject>(feedback);
        }
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            Object[] answer;
            synchronized (data) {
                answer = route(ex.getRequestMethod(), path, q);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer[0] instanceof JsonObject) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson((JsonObject) answer[0]).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, (String) answer[1], (byte[]) answer[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Returns {JsonObject result} or {byte[] body, contentType}, or null for 404. */
    private Object[] route(String method, String path, Map<String, String> q) throws IOException {
        // Every API call must carry one of the tokens the data accepts.
        if (path.endsWith(".do") && !arr("tokens").contains(new com.google.gson.JsonPrimitive(String.valueOf(q.get("token"))))) {
            return json(result("1", "invalid token", JsonNull.INSTANCE));
        }
        if ("/v3/list.do".equals(path)) {
            return json(ok(page(filter(q.get("typeId"), null), q)));
        } else if ("/v3/type.do".equals(path)) {
            return json(ok(types()));
        } else if ("/v3/tag.do".equals(path)) {
            JsonArray tags = new JsonArray();
            for (JsonElement e : arr("hotTags")) {
                JsonObject t = new JsonObject();
                t.addProperty("title", str(e.getAsJsonObject(), "title"));
                tags.add(t);
            }
            return json(ok(tags));
        } else if ("/v3/search.do".equals(path)) {
            return json(ok(page(filter(q.get("typeId"), q.containsKey("key") ? q.get("key") : ""), q)));
        } else if ("/v3/adConfig.do".equals(path)) {
            JsonObject d = new JsonObject();
            d.add("adConfigs", arr("adConfigs").deepCopy());
            d.add("adInfoVos", arr("adInfoVos").deepCopy());
            return json(ok(d));
        } else if ("/image/recommend.do".equals(path)) {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("recommend")) {
                JsonObject r = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("name", str(r, "name"));
                o.addProperty("img", abs(str(r, "img")));
                o.addProperty("url", abs(str(r, "url")));
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return json(ok(d));
        } else if ("/image/suggestion.do".equals(path)) {
            if (!"POST".equals(method)) {
                return null;
            }
            String content = q.get("content");
            if (content == null || content.trim().isEmpty()) {
                return json(result("1", "content is empty: feedback needs some text", JsonNull.INSTANCE));
            }
            JsonObject entry = new JsonObject();
            for (String k : new String[]{"token", "content", "Phonetype", "iphoneManufacturer", "phoneVersion", "appVersion", "deviceId"}) {
                entry.addProperty(k, q.get(k));
            }
            entry.addProperty("time", System.currentTimeMillis());
            feedback.add(entry);
            return json(result("0", "feedback received", JsonNull.INSTANCE));
        } else if ("/image/appUpdate.do".equals(path)) {
            JsonElement versions = data.get("versions");
            String appId = q.get("appId");
            if (appId == null || versions == null || !versions.getAsJsonObject().has(appId)) {
                return json(result("0", "no version record for " + appId, JsonNull.INSTANCE));
            }
            JsonObject v = versions.getAsJsonObject().getAsJsonObject(appId).deepCopy();
            if (v.has("updateUrl") && !v.get("updateUrl").isJsonNull()) {
                v.addProperty("updateUrl", abs(v.get("updateUrl").getAsString()));
            }
            return json(ok(v));
        } else if ("/v3/download.do".equals(path)) {
            String id = q.get("imgId");
            if (id == null || wallpaper(id) == null) {
                return json(result("1", "unknown picture id: " + id, JsonNull.INSTANCE));
            }
            String dip = q.get("dip");
            return json(ok(new com.google.gson.JsonPrimitive(pictureUrl(id, dip == null || dip.trim().isEmpty() ? DEFAULT_DOWNLOAD : dip))));
        } else if (path.startsWith("/image/") && path.endsWith(".jpg")) {
            String id = path.substring("/image/".length(), path.length() - ".jpg".length());
            if (wallpaper(id) == null) {
                return null;
            }
            return new Object[]{jpeg(id, q.get("dip")), "image/jpeg"};
        }
        JsonElement versions = data.get("versions");
        if (versions != null) {
            for (Map.Entry<String, JsonElement> e : versions.getAsJsonObject().entrySet()) {
                JsonObject v = e.getValue().getAsJsonObject();
                if (path.equals(localPath(str(v, "updateUrl")))) {
                    String text = "PK\u0003\u0004 stand-in update package appId=" + e.getKey()
                            + " version=" + str(v, "currentVersion") + " forced=" + str(v, "forcedUpdate");
                    return new Object[]{text.getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive"};
                }
            }
        }
        for (JsonElement e : arr("recommend")) {
            JsonObject r = e.getAsJsonObject();
            if (path.equals(localPath(str(r, "url")))) {
                String html = "<html><body><h1>" + str(r, "name") + "</h1></body></html>";
                return new Object[]{html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"};
            }
        }
        return null;
    }

    // ---- wallpapers ----

    /** typeId "1" featured, "2" or missing/empty all, anything else a sub-type id; key matches title or a tag. */
    private List<JsonObject> filter(String typeId, String key) {
        String k = key == null ? null : key.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : arr("wallpapers")) {
            JsonObject w = e.getAsJsonObject();
            boolean typeOk;
            if (typeId == null || typeId.isEmpty() || "2".equals(typeId)) {
                typeOk = true;
            } else if ("1".equals(typeId)) {
                typeOk = w.has("featured") && w.get("featured").getAsBoolean();
            } else {
                typeOk = typeId.equals(str(w, "subType"));
            }
            if (typeOk && (k == null || matches(w, k))) {
                out.add(w);
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return String.valueOf(str(b, "time")).compareTo(String.valueOf(str(a, "time")));
            }
        });
        return out;
    }

    private static boolean matches(JsonObject w, String k) {
        if (String.valueOf(str(w, "title")).toLowerCase(Locale.ROOT).contains(k)) {
            return true;
        }
        if (w.has("tags")) {
            for (JsonElement t : w.getAsJsonArray("tags")) {
                if (t.getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject page(List<JsonObject> all, Map<String, String> q) {
        int page = Math.max(1, intParam(q.get("page"), 1));
        int size = intParam(q.get("pageSize"), 15);
        if (size < 1) {
            size = 15;
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            JsonObject w = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(w, "id"));
            o.addProperty("title", str(w, "title"));
            o.addProperty("url", pictureUrl(str(w, "id"), SMALL));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    private JsonObject types() {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray subs = new JsonArray();
            for (JsonElement se : c.getAsJsonArray("subTypeList")) {
                JsonObject s = se.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", str(s, "id"));
                o.addProperty("name", str(s, "name"));
                List<JsonObject> inType = filter(str(s, "id"), null);
                o.addProperty("url", inType.isEmpty() ? null : pictureUrl(str(inType.get(0), "id"), SMALL));
                subs.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", str(c, "name"));
            o.add("subTypeList", subs);
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    private JsonObject wallpaper(String id) {
        for (JsonElement e : arr("wallpapers")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String pictureUrl(String id, String dip) {
        return baseUrl() + "image/" + enc(id) + ".jpg?dip=" + enc(dip);
    }

    /** A JPEG of the requested size (scaled down to fit 270x480), filled with a colour from the id. */
    private static byte[] jpeg(String id, String dip) throws IOException {
        int w = 360;
        int h = 640;
        if (dip != null) {
            String[] p = dip.trim().split("[\u00d7xX*]");
            if (p.length == 2 && intParam(p[0].trim(), 0) > 0 && intParam(p[1].trim(), 0) > 0) {
                w = intParam(p[0].trim(), 0);
                h = intParam(p[1].trim(), 0);
            }
        }
        double scale = Math.min(1.0, Math.min((double) MAX_W / w, (double) MAX_H / h));
        w = Math.max(1, (int) Math.round(w * scale));
        h = Math.max(1, (int) Math.round(h * scale));
        int hash = id.hashCode();
        Color colour = new Color(Color.HSBtoRGB((hash & 0xff) / 255f, 0.55f, 0.85f));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.setColor(colour.darker());
        g.fillRect(0, h / 2, w, Math.max(1, h / 8));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private static Object[] json(JsonObject o) {
        return new Object[]{o};
    }

    private static JsonObject ok(JsonElement d) {
        return result("0", "success", d);
    }

    private static JsonObject result(String code, String msg, JsonElement d) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", d);
        return r;
    }

    private JsonArray arr(String name) {
        JsonElement e = data.get(name);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A path in the data file becomes an absolute URL on this server; absolute URLs stay as they are. */
    private String abs(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String p = path.startsWith("/") ? path.substring(1) : path;
        int at = p.indexOf("?dip=");
        if (at >= 0) {
            p = p.substring(0, at) + "?dip=" + enc(p.substring(at + 5));
        }
        return baseUrl() + p;
    }

    /** The local path a data-file path is served at, or null if it is not a path on this server. */
    private String localPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith(baseUrl())) {
            path = path.substring(baseUrl().length());
        } else if (path.startsWith("http://") || path.startsWith("https://")) {
            return null;
        }
        int at = path.indexOf('?');
        if (at >= 0) {
            path = path.substring(0, at);
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    private static int intParam(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!q.containsKey(k)) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
