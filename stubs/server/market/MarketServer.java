// Stands in for the app market's server: a small JDK-only HTTP server that answers every request the app makes,
// computed from the catalog in stubs/catalog, with placeholder images from stubs/images and generated APK bodies.
package market;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #start()} (tests, in-process) or {@link #main} (alone). Routes on the script
 * (index.php or bare /, game.php, soft.php, netgame.php, gift.php) and the act parameter, whatever the host;
 * /img/NAME serves a placeholder PNG chosen by the name's prefix, /dl/[netgame/]ID.apk an APK body with Range.
 */
public final class MarketServer {
    public static final int DEFAULT_CHUNK = 16 * 1024, DEFAULT_DELAY = 80; // ~200 KB a second
    private static MarketServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dir;
    private final Catalog catalog;
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final List<Request> reports = new CopyOnWriteArrayList<>();
    private final List<Catalog.Comment> saved = new CopyOnWriteArrayList<>();
    private final Map<Integer, Map<String, Integer>> claims = new ConcurrentHashMap<>(); // gift id -> device -> code index
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();
    private volatile int chunk = DEFAULT_CHUNK, delay = DEFAULT_DELAY;
    private volatile boolean ranges = true;

    /** One request as it arrived: query parameters and POST form fields, %-decoded as UTF-8. */
    public static class Request {
        public final String method, host, path, query;
        private final List<String[]> params = new ArrayList<>();
        private final Headers headers;

        Request(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = ex.getRequestURI().getRawPath();
            query = ex.getRequestURI().getRawQuery();
            headers = ex.getRequestHeaders();
            parse(query);
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parse(new String(body, StandardCharsets.UTF_8));
        }

        private void parse(String raw) {
            if (raw == null) return;
            for (String part : raw.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                params.add(eq < 0 ? new String[]{decode(part), null} : new String[]{decode(part.substring(0, eq)), decode(part.substring(eq + 1))});
            }
        }

        /** The last value of the parameter (PHP semantics), or null. */
        public String param(String name) {
            String v = null;
            for (String[] p : params) if (p[0].equals(name) && p[1] != null) v = p[1];
            return v;
        }

        /** Query parts without '=', in order (the GET form of act=update: packages, then version codes). */
        public List<String> bareParts() {
            List<String> out = new ArrayList<>();
            for (String[] p : params) if (p[1] == null) out.add(p[0]);
            return out;
        }

        public String header(String name) { return headers.getFirst(name); }

        @Override public String toString() { return method + " http://" + host + path + (query == null ? "" : "?" + query); }
    }

    private MarketServer(File dir) throws IOException {
        this.dir = dir;
        this.catalog = new Catalog(new File(dir, "catalog"));
        InetAddress address;
        try {
            address = InetAddress.getByName("c.market.example");
        } catch (UnknownHostException e) {
            address = InetAddress.getLoopbackAddress(); // run without -Djdk.net.hosts.file
        }
        http = HttpServer.create(new InetSocketAddress(address, Integer.getInteger("stub.port", 80)), 64);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "market-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once; later calls return the running instance. */
    public static synchronized MarketServer start() {
        if (running == null) {
            try {
                running = new MarketServer(locate());
            } catch (IOException e) {
                throw new IllegalStateException("market stand-in did not start", e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (MarketServer.class) {
            if (running == this) running = null;
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        MarketServer s = start();
        System.out.println("Market server stand-in on " + s.http.getAddress() + ", catalog " + s.dir.getAbsolutePath());
    }

    /** stub.dir, else stubs/ or ../stubs from the working directory, else a stubs/ above this class's location. */
    static File locate() {
        String p = System.getProperty("stub.dir");
        if (p != null) return new File(p);
        for (String c : new String[]{"stubs", "../stubs", "../main/stubs"})
            if (new File(c, "catalog").isDirectory()) return new File(c);
        try {
            File f = new File(MarketServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; f != null; f = f.getParentFile())
                if (new File(f, "stubs/catalog").isDirectory()) return new File(f, "stubs");
        } catch (Exception ignored) {
        }
        throw new IllegalStateException("stubs/catalog not found: set -Dstub.dir=<path to stubs>");
    }

    // ---- test API ----
    /** Every request whose act parameter equals act (null: images and APKs), in arrival order. */
    public List<Request> received(String act) {
        List<Request> out = new ArrayList<>();
        for (Request r : received) if (Objects.equals(act, r.param("act"))) out.add(r);
        return out;
    }

    public List<Request> received() { return new ArrayList<>(received); }

    public void clearReceived() { received.clear(); }

    /** The reports kept since the last reset: act=enter, down, report, bug, debug. */
    public List<Request> reports() { return new ArrayList<>(reports); }

    /** Clears runtime state: gift claims, saved comments, kept reports; restores the default pace and honoured ranges. */
    public void reset() {
        claims.clear();
        saved.clear();
        reports.clear();
        setPace(DEFAULT_CHUNK, DEFAULT_DELAY);
        ranges = true;
    }

    /** With false, APK requests are answered as by a server that ignores Range: 200 and the whole body. */
    public void setRanges(boolean honoured) {
        ranges = honoured;
    }

    /** APK bodies are sent chunkBytes at a time with delayMillis between chunks; takes effect at once, also mid-download. */
    public void setPace(int chunkBytes, int delayMillis) {
        chunk = Math.max(1, chunkBytes);
        delay = Math.max(0, delayMillis);
    }

    /** The bytes served for an APK URL or path (/dl/ID.apk, /dl/netgame/ID.apk, index.php?act=apk), or null. */
    public byte[] apkBytes(String urlOrPath) {
        if (urlOrPath.contains("act=apk"))
            return apks.computeIfAbsent("client", k -> fill("STUB-APK com.obnero " + catalog.clientVersionCode, 0, catalog.clientApkKb * 1024));
        Matcher m = Pattern.compile("/dl/(?:netgame/)?(\\d+)\\.apk$").matcher(urlOrPath);
        return m.find() ? apkBytes(Integer.parseInt(m.group(1))) : null;
    }

    /** The APK body of a catalog app: a text head "STUB-APK package versionCode" and seeded filler, size from the catalog. */
    public byte[] apkBytes(int appId) {
        Catalog.App a = catalog.apps.get(appId);
        if (a == null) return null;
        return apks.computeIfAbsent("app" + appId, k -> fill("STUB-APK " + a.pkg + " " + a.versionCode, a.id, Catalog.bytes(a)));
    }

    private static byte[] fill(String head, long seed, int length) {
        byte[] b = new byte[length];
        byte[] h = (head + "\n").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(h, 0, b, 0, Math.min(h.length, length));
        long x = seed * 2654435761L + 12345;
        for (int i = h.length; i < length; i++) {
            x = x * 6364136223846793005L + 1442695040888963407L;
            b[i] = (byte) (x >>> 56);
        }
        return b;
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) {
        try (ex) {
            Request r = new Request(ex, ex.getRequestBody().readAllBytes());
            received.add(r);
            if (r.path.startsWith("/img/")) sendImage(ex, r.path.substring(r.path.lastIndexOf('/') + 1));
            else if (r.path.startsWith("/dl/")) sendApk(ex, apkBytes(r.path));
            else if ("apk".equals(r.param("act"))) sendApk(ex, apkBytes("act=apk"));
            else sendJson(ex, answer(r.path.substring(r.path.lastIndexOf('/') + 1), r));
        } catch (IOException e) {
            // the client went away (e.g. a paused download)
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private Object answer(String script, Request r) {
        int channel = Math.max(0, Arrays.asList(Catalog.SCRIPTS).indexOf(script));
        String act = r.param("act") == null ? "" : r.param("act");
        int page = page(r);
        switch (act) {
            case "adtop": return catalog.home();
            case "list": return catalog.list(channel, r.param("type"), r.param("order"), r.param("kid"), page);
            case "star": return catalog.list(channel, r.param("type"), "good", null, page);
            case "mark": return catalog.tagRanking(channel);
            case "timetable": return catalog.timetable(r.param("type"), page);
            case "timetable_ad": return catalog.timetableAds();
            case "det": return catalog.detail(catalog.app(r.param("id")));
            case "pic": return catalog.pictures(catalog.app(r.param("id")));
            case "comment":
                if (r.param("content") != null) saveComment(r); // the app's "send" carries no text; keep it if it does
                return catalog.comments(catalog.app(r.param("id")), allComments(), page);
            case "savecomment": return saveComment(r) ? Catalog.map("status", "评论成功") : Catalog.map("status", "评论失败");
            case "recommend": return catalog.recommend(Catalog.num(String.valueOf(r.param("soft_type"))));
            case "search": return catalog.search(r.param("kw"), page);
            case "search_index": return Catalog.map("search", catalog.hotWords());
            case "searchindex": return catalog.hotWords();
            case "tags": return catalog.albums(r.param("type"));
            case "tags_top": return catalog.featured();
            case "update":
                if (r.param("appinfo") != null) return catalog.updates(r.param("appinfo"), r.param("vcode"));
                List<String> bare = r.bareParts();
                return catalog.updates(bare.size() > 0 ? bare.get(0) : null, bare.size() > 1 ? bare.get(1) : null);
            case "vcode": return Catalog.map("vcode", "" + catalog.clientVersionCode, "content", catalog.clientChangelog, "vname", catalog.clientVersionName);
            case "activity_list": return catalog.gifts(r.param("type"), claims);
            case "info": return catalog.giftDetail(catalog.gift(r.param("id")), claims);
            case "get": return claim(catalog.gift(r.param("id")), r.param("imsi"));
            case "cate": {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map<String, Object> c : catalog.categoryItems(channel == 0 ? 1 : channel)) out.put("" + (out.size() + 1), c);
                return out;
            }
            case "ranklist": return Catalog.map("game", catalog.categoryItems(1), "soft", catalog.categoryItems(2));
            case "enter": case "down": case "report": case "bug": case "debug":
                reports.add(r);
                return act.equals("bug") ? Catalog.map("status", "感谢您的反馈") : act.equals("report") ? Catalog.map("status", "举报成功") : Catalog.map();
            default: return Catalog.map();
        }
    }

    /** The last page parameter; missing, bad or below 1 is the first page. */
    private static int page(Request r) {
        int p = Catalog.num(String.valueOf(r.param("page")));
        return Math.max(p, 1);
    }

    private List<Catalog.Comment> allComments() {
        List<Catalog.Comment> all = new ArrayList<>(catalog.comments);
        all.addAll(saved);
        return all;
    }

    /** savecomment: gid (or id), content, is_reply/reply_id; appended after the catalog's comments. */
    private boolean saveComment(Request r) {
        String text = r.param("content");
        Catalog.App a = catalog.app(r.param("gid") != null ? r.param("gid") : r.param("id"));
        if (a == null || text == null || text.isBlank()) return false;
        int parent = "1".equals(r.param("is_reply")) ? Math.max(0, Catalog.num(String.valueOf(r.param("reply_id")))) : 0;
        synchronized (saved) {
            int id = catalog.comments.stream().mapToInt(c -> c.id).max().orElse(0) + saved.size() + 1;
            String user = r.param("user") != null ? r.param("user") : "匿名用户";
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            saved.add(Catalog.comment(id, a.id, parent, user, "客户端", now, text.trim()));
        }
        return true;
    }

    /** Each code goes to one device; the same device again gets result 3, none left gives 0. */
    private Map<String, Object> claim(Catalog.Gift g, String device) {
        if (g == null || device == null || device.isBlank()) return Catalog.map("result", "2", "type", g == null ? "1" : "" + g.kind);
        Integer index;
        String result;
        synchronized (claims) {
            Map<String, Integer> byDevice = claims.computeIfAbsent(g.id, k -> new LinkedHashMap<>());
            index = byDevice.get(device);
            if (index != null) result = "3";
            else if (byDevice.size() >= g.codes.size()) return Catalog.map("result", "0", "type", "" + g.kind);
            else {
                index = byDevice.size();
                byDevice.put(device, index);
                result = "1";
            }
        }
        String code = g.codes.get(index);
        Map<String, Object> out = Catalog.map("result", result, "type", "" + g.kind);
        if (g.kind == 1) out.put("code_activity", code);
        else {
            out.put("code_user", code.substring(0, code.indexOf(':')));
            out.put("code_pw", code.substring(code.indexOf(':') + 1));
        }
        return out;
    }

    private static void sendJson(HttpExchange ex, Object body) throws IOException {
        byte[] b = Catalog.json(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    /** /img/NAME: the placeholder whose name is NAME's prefix before '_' (icon, shot, banner, tag, gift, ad), else icon. */
    private void sendImage(HttpExchange ex, String name) throws IOException {
        int cut = name.indexOf('_');
        File f = new File(dir, "images/" + (cut > 0 ? name.substring(0, cut) : name) + ".png");
        byte[] b = Files.readAllBytes((f.isFile() ? f : new File(dir, "images/icon.png")).toPath());
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    /** 206 with Content-Range and Content-Length for a Range request (empty when it starts at the end), else 200. */
    private void sendApk(HttpExchange ex, byte[] data) throws IOException {
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "application/vnd.android.package-archive");
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null || !ranges ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        int from = 0, to = data.length;
        if (m != null && m.matches()) {
            if (!m.group(1).isEmpty()) from = (int) Math.min(Long.parseLong(m.group(1)), data.length);
            if (!m.group(2).isEmpty()) to = (int) Math.min(Long.parseLong(m.group(2)) + 1, data.length);
            if (m.group(1).isEmpty() && !m.group(2).isEmpty()) { from = Math.max(0, data.length - Integer.parseInt(m.group(2))); to = data.length; }
            to = Math.max(from, to);
            h.set("Content-Range", from < to ? "bytes " + from + "-" + (to - 1) + "/" + data.length : "bytes */" + data.length);
        }
        int length = to - from;
        ex.sendResponseHeaders(m != null && m.matches() ? 206 : 200, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        for (int p = from; p < to; ) {
            int n = Math.min(chunk, to - p);
            out.write(data, p, n);
            out.flush();
            p += n;
            if (p < to && delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    // ---- %-decoding ('+' is a space; bad escapes are kept as they are) ----
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') b.write(' ');
            else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else {
                int cp = s.codePointAt(i);
                b.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
                i += Character.charCount(cp) - 1;
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) { return Character.digit(c, 16); }

    static String encode(String s) { return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8); }
}
