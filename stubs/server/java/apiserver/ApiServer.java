// Stands in for the app's API server (speed_api.php and its media files): the real host can't be had.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's signed POSTs to speed_api.php from settings.json and catalog.json, and serves
 * generated silent MP3s, m3u/pls playlists and solid-colour PNGs under /files/.
 */
public final class ApiServer {
    private static final int PAGE_SIZE = 10;
    private static final int FRAME_BYTES = 417;                        // 144 * 128000 / 44100, no padding
    private static final double FRAMES_PER_SECOND = 44100.0 / 1152.0;  // ~38.28
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0x64};
    private static final String[] SETTINGS_KEYS = {"app_id", "package_name", "fcm_key", "interstital_ad_click",
            "company", "email", "website", "contact", "purchase_code", "onlinebells_key", "privacy_policy",
            "admob_id", "reward_id"};
    private static final String[] SETTINGS_TAIL_KEYS = {"iron_app_key", "iron_user_id", "share_text", "admob_app_open_id"};
    private static final Pattern AUDIO_PATH = Pattern.compile("/files/audio/(\\d+)\\.(mp3|m3u|pls)");
    private static final Pattern IMAGE_PATH = Pattern.compile("/files/images/([A-Za-z0-9_-]+\\.png)");

    record Category(int cid, String name, String image) {}
    record Song(int id, int cat_id, String name, String artist, String genre, int duration, int views,
                int downloads, String format) {}
    record CustomAd(int code, String image, String link) {}
    record Catalog(List<Category> categories, List<Song> songs) {}

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject settings;
    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final Map<Integer, Song> songs = new LinkedHashMap<>();     // by id, ascending
    private final Map<Integer, AtomicInteger> views = new ConcurrentHashMap<>();
    private final Map<Integer, AtomicInteger> downloads = new ConcurrentHashMap<>();
    private final List<String> pushTokens = new ArrayList<>();          // guarded by itself
    private final Set<String> imageNames = new TreeSet<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private ApiServer(Path dataDir, int port) throws IOException {
        settings = JsonParser.parseString(Files.readString(dataDir.resolve("settings.json"))).getAsJsonObject();
        Catalog catalog = gson.fromJson(Files.readString(dataDir.resolve("catalog.json")), Catalog.class);
        for (Category c : catalog.categories()) {
            categories.put(c.cid(), c);
            imageNames.add(c.image());
        }
        catalog.songs().stream().sorted(Comparator.comparingInt(Song::id)).forEach(s -> {
            songs.put(s.id(), s);
            views.put(s.id(), new AtomicInteger(s.views()));
            downloads.put(s.id(), new AtomicInteger(s.downloads()));
        });
        for (CustomAd ad : customAds()) {
            imageNames.add(ad.image());
        }
        if (settings.getAsJsonArray("ad_slots").size() != 10) {
            throw new IllegalStateException("settings.json: ad_slots must hold exactly 10 slots");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(Path.of(System.getProperty("apiserver.data", "stubs/server")), port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int views(String songId) {
        AtomicInteger n = views.get(parseId(songId));
        return n == null ? 0 : n.get();
    }

    public int downloads(String songId) {
        AtomicInteger n = downloads.get(parseId(songId));
        return n == null ? 0 : n.get();
    }

    public List<String> pushTokens() {
        synchronized (pushTokens) {
            return List.copyOf(pushTokens);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in at " + server.baseUrl() + " (app posts to "
                + server.baseUrl() + "speed_api.php)");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.endsWith("/speed_api.php") && method.equals("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                JsonArray entries = api(ex.getRequestHeaders().getFirst("Content-Type"), body);
                JsonObject reply = new JsonObject();
                reply.add("onlinebell", entries);
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (method.equals("GET") || method.equals("HEAD")) {
                Matcher audio = AUDIO_PATH.matcher(path);
                Matcher image = IMAGE_PATH.matcher(path);
                if (audio.matches() && songs.containsKey(parseId(audio.group(1)))) {
                    Song song = songs.get(parseId(audio.group(1)));
                    String ext = audio.group(2);
                    if (ext.equals("mp3")) {
                        send(ex, 200, "audio/mpeg", silentMp3(song.duration()));
                        return;
                    } else if (ext.equals(song.format())) {
                        send(ex, 200, ext.equals("m3u") ? "audio/x-mpegurl" : "audio/x-scpls",
                                playlist(song).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                } else if (image.matches() && imageNames.contains(image.group(1))) {
                    send(ex, 200, "image/png", png(image.group(1)));
                    return;
                }
            }
            send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads the form field "data" from a multipart or urlencoded body. */
    static String formField(String contentType, byte[] body, String name) {
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (!b.find()) {
                return null;
            }
            String delimiter = "--" + (b.group(1) != null ? b.group(1) : b.group(2));
            String text = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
            String[] parts = text.split(Pattern.quote(delimiter));
            Pattern disposition = Pattern.compile("(?im)^content-disposition:.*;\\s*name=\"?([^\";\\r\\n]+)\"?");
            for (int i = 1; i < parts.length; i++) {          // parts[0] is the preamble
                String part = parts[i];
                int split = part.indexOf("\r\n\r\n");
                if (part.startsWith("--") || split < 0) {
                    continue;                                  // closing delimiter or malformed part
                }
                Matcher d = disposition.matcher(part.substring(0, split));
                if (d.find() && d.group(1).equals(name)) {
                    String value = part.substring(split + 4);
                    if (value.endsWith("\r\n")) {
                        value = value.substring(0, value.length() - 2);
                    }
                    return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    // ---- API methods ----

    private JsonArray api(String contentType, byte[] body) {
        JsonObject req;
        try {
            String data = formField(contentType, body, "data");
            if (data == null) {
                return status("0", "missing form field data");
            }
            byte[] json = Base64.getMimeDecoder().decode(data);
            req = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return status("0", "cannot decode request: " + e.getMessage());
        }
        String salt = str(req, "salt");
        if (salt == null || !md5("onlinebell" + salt).equals(str(req, "sign"))) {
            return status("0", "invalid sign");
        }
        String method = strOr(req, "method_name", "");
        try {
            return switch (method) {
                case "app_details" -> one(appDetails());
                case "cat_list" -> catList();
                case "all_songs" -> page(new ArrayList<>(songs.values()), req);
                case "most_viewed" -> {
                    Map<Integer, Integer> snapshot = new ConcurrentHashMap<>();
                    views.forEach((id, n) -> snapshot.put(id, n.get()));
                    List<Song> list = new ArrayList<>(songs.values());
                    list.sort(Comparator.comparingInt((Song s) -> -snapshot.get(s.id())).thenComparingInt(Song::id));
                    yield page(list, req);
                }
                case "cat_songs" -> {
                    String catId = strOr(req, "cat_id", "").trim();
                    yield page(songs.values().stream().filter(s -> String.valueOf(s.cat_id()).equals(catId)).toList(), req);
                }
                case "song_search" -> {
                    String text = strOr(req, "search_text", "").trim().toLowerCase(Locale.ROOT);
                    yield page(songs.values().stream()
                            .filter(s -> s.name().toLowerCase(Locale.ROOT).contains(text)).toList(), req);
                }
                case "songs" -> count(views, str(req, "songs_id"), "view counted");
                case "download" -> count(downloads, str(req, "download_id"), "download counted");
                case "register_device" -> registerDevice(str(req, "push_token"));
                default -> status("0", "unknown method: " + method);
            };
        } catch (NumberFormatException e) {
            return status("0", "bad number: " + e.getMessage());
        }
    }

    private JsonObject appDetails() {
        JsonObject o = new JsonObject();
        for (String key : SETTINGS_KEYS) {
            o.addProperty(key, settings.get(key).getAsString());
        }
        o.addProperty("cauly", settings.get("cauly").getAsInt());
        o.addProperty("cauly_id", settings.get("cauly_id").getAsString());
        o.addProperty("fb_id", settings.get("fb_id").getAsString());
        List<String> links = new ArrayList<>();
        for (CustomAd ad : customAds()) {
            links.add(ad.code() + "|" + imageUrl(ad.image()) + "|" + ad.link());
        }
        o.addProperty("f_link", String.join("::", links));
        o.add("ad_type", settings.getAsJsonArray("ad_slots").deepCopy());
        for (String key : SETTINGS_TAIL_KEYS) {
            o.addProperty(key, settings.get(key).getAsString());
        }
        return o;
    }

    private JsonArray catList() {
        JsonArray arr = new JsonArray();
        for (Category c : categories.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("cid", String.valueOf(c.cid()));
            o.addProperty("category_name", c.name());
            o.addProperty("category_image", imageUrl(c.image()));
            arr.add(o);
        }
        return arr;
    }

    private JsonArray page(List<Song> list, JsonObject req) {
        String p = strOr(req, "page", "").trim();
        int page = Math.max(1, p.isEmpty() ? 1 : Integer.parseInt(p));
        JsonArray arr = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            arr.add(songEntry(list.get(i)));
        }
        return arr;
    }

    private JsonObject songEntry(Song s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(s.id()));
        o.addProperty("cat_id", String.valueOf(s.cat_id()));
        Category c = categories.get(s.cat_id());
        o.addProperty("category_name", c == null ? "" : c.name());
        o.addProperty("ringtone_name", s.name());
        o.addProperty("artist", s.artist());
        o.addProperty("ringtone_url", baseUrl() + "files/audio/" + s.id() + "." + s.format());
        o.addProperty("total_views", String.valueOf(views.get(s.id()).get()));
        o.addProperty("total_download", String.valueOf(downloads.get(s.id()).get()));
        o.addProperty("genre", s.genre());
        o.addProperty("duration", String.format("%d:%02d", s.duration() / 60, s.duration() % 60));
        o.addProperty("size", Math.round(frames(s.duration()) * (double) FRAME_BYTES / 1024) + " KB");
        o.addProperty("format", s.format());
        return o;
    }

    private JsonArray count(Map<Integer, AtomicInteger> counter, String songId, String msg) {
        AtomicInteger n = counter.get(parseId(songId));
        if (n == null) {
            return status("0", "unknown song id: " + songId);
        }
        n.incrementAndGet();
        return status("1", msg);
    }

    private JsonArray registerDevice(String token) {
        if (token == null || token.isBlank()) {
            return status("0", "missing push_token");
        }
        synchronized (pushTokens) {
            if (!pushTokens.contains(token)) {
                pushTokens.add(token);
            }
        }
        return status("1", "device registered");
    }

    private List<CustomAd> customAds() {
        return List.of(gson.fromJson(settings.getAsJsonArray("custom_ads"), CustomAd[].class));
    }

    private static JsonArray status(String success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        return one(o);
    }

    private static JsonArray one(JsonObject o) {
        JsonArray arr = new JsonArray();
        arr.add(o);
        return arr;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String strOr(JsonObject o, String key, String fallback) {
        String s = str(o, key);
        return s == null ? fallback : s;
    }

    private static int parseId(String id) {
        try {
            return id == null ? -1 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String md5(String input) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- generated files ----

    private String imageUrl(String name) {
        return baseUrl() + "files/images/" + name;
    }

    private static int frames(int seconds) {
        return (int) Math.round(seconds * FRAMES_PER_SECOND);
    }

    /** MPEG-1 Layer III, 128 kbps, 44.1 kHz, joint stereo, no CRC; all-zero side info = silence. */
    static byte[] silentMp3(int seconds) {
        int n = frames(seconds);
        byte[] mp3 = new byte[n * FRAME_BYTES];
        for (int i = 0; i < n; i++) {
            System.arraycopy(FRAME_HEADER, 0, mp3, i * FRAME_BYTES, FRAME_HEADER.length);
        }
        return mp3;
    }

    private String playlist(Song s) {
        String url = baseUrl() + "files/audio/" + s.id() + ".mp3";
        String title = s.artist() + " - " + s.name();
        if (s.format().equals("m3u")) {
            return "#EXTM3U\n#EXTINF:" + s.duration() + "," + title + "\n" + url + "\n";
        }
        return "[playlist]\nFile1=" + url + "\nTitle1=" + title + "\nLength1=" + s.duration()
                + "\nNumberOfEntries=1\nVersion=2\n";
    }

    static byte[] png(String name) throws IOException {
        int size = 256;
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.85f));
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, size, size, pixels, 0, size);   // no Graphics, so no display is needed
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
