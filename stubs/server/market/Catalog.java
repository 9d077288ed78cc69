// Stands in for the app market's server: the catalog (stubs/catalog/*.txt) and every answer computed from it.
package market;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

/** The market's data, read from '|'-separated lines whose first field names the record kind. */
final class Catalog {
    static final String BASE = "http://c.appstore.example/", IMG = BASE + "img/";
    static final int PAGE = 10;
    static final String[] SCRIPTS = {"index.php", "game.php", "soft.php", "netgame.php"};

    static final class App {
        int id, channel, category, versionCode, sizeKb, rating, downloads, shots;
        String name, pkg, versionName, updated, intro;
        final Set<Integer> tags = new HashSet<>();
    }
    static final class Tag { int id, type; boolean featured; String date, name, intro, url; }
    static final class Gift { int id, kind, app; String name, cp, issued, expires, intro, howto; List<String> codes; }
    static final class Comment { int id, app, parent; String user, source, time, text; }
    static final class Slot { int kind, app; String time, label; }

    final Map<Integer, App> apps = new LinkedHashMap<>();
    final Map<String, String> categories = new LinkedHashMap<>(); // "channel/code" -> name
    final Map<Integer, String> permissions = new HashMap<>();
    final List<Tag> tags = new ArrayList<>();
    final List<Gift> gifts = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Slot> timetable = new ArrayList<>();
    final List<Integer> top = new ArrayList<>(), bottom = new ArrayList<>(), ads = new ArrayList<>();
    final Map<Integer, String> bottomLeftOut = new HashMap<>(); // app -> keys its home item leaves out
    final List<String> hotWords = new ArrayList<>();
    int clientVersionCode, clientApkKb;
    String clientVersionName, clientChangelog;

    Catalog(File dir) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".txt"));
        if (files == null || files.length == 0) throw new IOException("no catalog in " + dir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files)
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
                if (!line.isBlank() && !line.startsWith("#")) record(line.split("\\|", -1));
    }

    private void record(String[] f) {
        switch (f[0]) {
            case "client" -> { clientVersionCode = num(f[1]); clientVersionName = f[2]; clientApkKb = num(f[3]); clientChangelog = f[4]; }
            case "cat" -> categories.put(f[1] + "/" + f[2], f[3]);
            case "perm" -> permissions.put(num(f[1]), f[2]);
            case "app" -> {
                App a = new App();
                a.id = num(f[1]); a.channel = num(f[2]); a.category = num(f[3]); a.name = f[4]; a.pkg = f[5];
                a.versionCode = num(f[6]); a.versionName = f[7]; a.sizeKb = num(f[8]); a.rating = num(f[9]);
                a.downloads = num(f[10]); a.updated = f[11]; a.shots = num(f[12]); a.intro = f[14];
                for (String t : f[13].split(",")) if (!t.isBlank()) a.tags.add(num(t));
                apps.put(a.id, a);
            }
            case "top" -> top.add(num(f[1]));
            case "bottom" -> { bottom.add(num(f[1])); if (f.length > 2) bottomLeftOut.put(num(f[1]), f[2]); }
            case "ad" -> ads.add(num(f[1]));
            case "hot" -> hotWords.add(f[1]);
            case "tag" -> {
                Tag t = new Tag();
                t.id = num(f[1]); t.type = num(f[2]); t.featured = "1".equals(f[3]); t.date = f[4]; t.name = f[5]; t.intro = f[6]; t.url = f[7];
                tags.add(t);
            }
            case "time" -> { Slot s = new Slot(); s.kind = num(f[1]); s.app = num(f[2]); s.time = f[3]; s.label = f[4]; timetable.add(s); }
            case "gift" -> {
                Gift g = new Gift();
                g.id = num(f[1]); g.kind = num(f[2]); g.app = num(f[3]); g.name = f[4]; g.cp = f[5]; g.issued = f[6];
                g.expires = f[7]; g.intro = f[8]; g.howto = f[9]; g.codes = List.of(f[10].split(","));
                gifts.add(g);
            }
            case "comment" -> comments.add(comment(num(f[1]), num(f[2]), num(f[3]), f[4], f[5], f[6], f[7]));
            default -> throw new IllegalArgumentException("unknown catalog record: " + String.join("|", f));
        }
    }

    static Comment comment(int id, int app, int parent, String user, String source, String time, String text) {
        Comment c = new Comment();
        c.id = id; c.app = app; c.parent = parent; c.user = user; c.source = source; c.time = time; c.text = text;
        return c;
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; }
    }

    // ---- derived values ----
    App app(String id) { return id == null ? null : apps.get(num(id)); }
    App byPackage(String pkg) { return apps.values().stream().filter(a -> a.pkg.equals(pkg)).findFirst().orElse(null); }
    Gift gift(String id) { return gifts.stream().filter(g -> g.id == num(id == null ? "" : id)).findFirst().orElse(null); }
    String category(App a) { return categories.getOrDefault(a.channel + "/" + a.category, "其它"); }
    static String script(int channel) { return SCRIPTS[channel]; }
    static String detailPath(App a) { return script(a.channel) + "?act=det&id=" + a.id; }
    static String apkUrl(App a) { return BASE + (a.channel == 3 ? "dl/netgame/" : "dl/") + a.id + ".apk"; }
    static String icon(App a) { return IMG + "icon_" + a.id + ".png"; }
    static int bytes(App a) { return a.sizeKb * 1024; }
    static String sizeText(long b) { return b < 1048576 ? String.format(Locale.ROOT, "%.2fKB", b / 1024.0) : String.format(Locale.ROOT, "%.2fM", b / 1048576.0); }
    String tagUrl(Tag t) {
        return BASE + (t.url.isEmpty() ? script(t.type) + "?act=list&order=kw&kid=" + t.id : t.url);
    }
    long tagCount(Tag t) { return apps.values().stream().filter(a -> a.tags.contains(t.id)).count(); }

    // ---- answers ----
    /** An app as list row (parseArrayResult2 / toAppObject): size is a string, type the category name. */
    Map<String, Object> item(App a) {
        return map("id", "" + a.id, "name", a.name, "path", detailPath(a), "down", apkUrl(a), "package", a.pkg,
                "vcode", a.versionCode, "vname", a.versionName, "level", a.rating, "size", sizeText(bytes(a)),
                "type", category(a), "soft_type", "" + a.channel, "logo", icon(a), "entered", a.updated, "language", "中文");
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    Map<String, Object> envelope(List<Map<String, Object>> all, int page) {
        return map("info", map("page", "" + (all.size() + PAGE - 1) / PAGE, "total", "" + all.size()), "client", page(all, page));
    }

    /** Channel list, by category code, tag (order=kw&kid=) and order (default: newest first). */
    Map<String, Object> list(int channel, String type, String order, String kid, int page) {
        Comparator<App> by = Comparator.comparing((App a) -> a.updated).reversed();
        if ("hot".equals(order) || "total".equals(order)) by = Comparator.comparingInt((App a) -> -a.downloads);
        if ("good".equals(order)) by = Comparator.comparingInt((App a) -> -a.rating).thenComparingInt(a -> -a.downloads);
        List<Map<String, Object>> rows = new ArrayList<>();
        apps.values().stream()
                .filter(a -> channel == 0 || a.channel == channel)
                .filter(a -> type == null || type.isEmpty() || a.category == num(type))
                .filter(a -> kid == null || kid.isEmpty() || a.tags.contains(num(kid)))
                .sorted(by.thenComparingInt(a -> a.id)).forEach(a -> rows.add(item(a)));
        return envelope(rows, page);
    }

    /** New-server timetable rows of one kind (1 hot, 2 test). */
    Map<String, Object> timetable(String kind, int page) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Slot s : timetable)
            if (kind == null || s.kind == num(kind)) {
                Map<String, Object> row = item(apps.get(s.app));
                row.put("game_time", s.time);
                row.put("type_name", s.label);
                rows.add(row);
            }
        return envelope(rows, page);
    }

    List<Object> timetableAds() {
        List<Object> out = new ArrayList<>();
        for (int id : ads) {
            App a = apps.get(id);
            out.add(map("name", a.name, "pic", IMG + "ad_" + id + ".png", "url", detailPath(a)));
        }
        return out;
    }

    /** Home banner and list; urls are absolute detail URLs, intro the category name. */
    Map<String, Object> home() {
        List<Object> t = new ArrayList<>(), b = new ArrayList<>();
        for (int id : top) {
            App a = apps.get(id);
            t.add(map("url", BASE + detailPath(a), "pic", IMG + "banner_" + id + ".png", "name", a.name, "intro", category(a)));
        }
        for (int id : bottom) {
            App a = apps.get(id);
            Map<String, Object> item = map("url", BASE + detailPath(a), "pic", icon(a), "name", a.name, "intro", category(a),
                    "level", a.rating, "package", a.pkg, "vcode", "" + a.versionCode, "down", apkUrl(a));
            for (String key : bottomLeftOut.getOrDefault(id, "").split(",")) item.remove(key);
            b.add(item);
        }
        return map("top", t, "bottom", b);
    }

    /** One app's detail; size is an int of bytes, soft_type the channel. */
    Map<String, Object> detail(App a) {
        if (a == null) return map();
        Map<String, Object> client = map("down", apkUrl(a), "package", a.pkg, "vcode", "" + a.versionCode,
                "vname", a.versionName, "size", bytes(a), "permission", permissions.getOrDefault(a.channel, ""));
        return map("id", "" + a.id, "name", a.name, "entered", a.updated, "logo", icon(a), "androidhit", "" + a.downloads,
                "intro", a.intro, "level", a.rating, "type", category(a), "soft_type", "" + a.channel, "language", "中文",
                "client", List.of(client));
    }

    List<Object> pictures(App a) {
        List<Object> out = new ArrayList<>();
        for (int i = 1; a != null && i <= a.shots; i++) out.add(map("img", IMG + "shot_" + a.id + "_" + i + ".png"));
        return out;
    }

    /** Top-level comments of an app (10 a page), each with its replies in replyarr. */
    List<Object> comments(App a, List<Comment> all, int page) {
        List<Object> out = new ArrayList<>();
        if (a == null) return out;
        List<Comment> roots = all.stream().filter(c -> c.app == a.id && c.parent == 0).toList();
        for (Comment c : page(roots, page)) out.add(comment(c, all));
        return out;
    }

    private Map<String, Object> comment(Comment c, List<Comment> all) {
        List<Object> replies = new ArrayList<>();
        for (Comment r : all) if (r.parent == c.id) replies.add(comment(r, all));
        return map("id", "" + c.id, "gid", "" + c.app, "entered", c.time, "comment", c.text, "yidd", c.source,
                "user", c.user, "replyarr", replies);
    }

    List<Object> recommend(int channel) {
        List<Object> out = new ArrayList<>();
        apps.values().stream().filter(a -> a.channel == channel).sorted(Comparator.comparingInt(a -> -a.downloads)).limit(4)
                .forEach(a -> out.add(map("url", BASE + detailPath(a), "pic", icon(a), "name", a.name, "intro", a.intro)));
        return out;
    }

    /** Every word of kw in the name or package (case-insensitive), most downloaded first. */
    Map<String, Object> search(String kw, int page) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (kw != null && !kw.isBlank() && !kw.trim().equals("null")) {
            String[] words = kw.trim().toLowerCase(Locale.ROOT).split("\\s+");
            apps.values().stream()
                    .filter(a -> Arrays.stream(words).allMatch(w -> (a.name + " " + a.pkg).toLowerCase(Locale.ROOT).contains(w)))
                    .sorted(Comparator.comparingInt(a -> -a.downloads)).forEach(a -> rows.add(item(a)));
        }
        return envelope(rows, page);
    }

    List<Object> hotWords() {
        List<Object> out = new ArrayList<>();
        for (String w : hotWords)
            out.add(map("name", w, "url", "http://api.market.example/index.php?act=search&kw=" + MarketServer.encode(w) + "&page=1"));
        return out;
    }

    /** Albums of one type with their app count. */
    Map<String, Object> albums(String type) {
        List<Object> out = new ArrayList<>();
        for (Tag t : tags)
            if (t.type > 0 && (type == null || t.type == num(type)))
                out.add(map("name", t.name, "pic", IMG + "tag_" + t.id + ".png", "url", tagUrl(t), "total", "" + tagCount(t), "date", t.date));
        return map("list", out);
    }

    /** The album gallery (featured tags, including the tag ranking entry). */
    List<Object> featured() {
        List<Object> out = new ArrayList<>();
        for (Tag t : tags)
            if (t.featured) out.add(map("name", t.name, "pic", IMG + "banner_tag" + t.id + ".png", "url", tagUrl(t)));
        return out;
    }

    /** Tag ranking (game.php: game tags), most apps first. */
    Map<String, Object> tagRanking(int channel) {
        List<Object> out = new ArrayList<>();
        tags.stream().filter(t -> t.type > 0 && (channel == 0 || (channel == 2) == (t.type == 2)))
                .sorted(Comparator.comparingLong((Tag t) -> -tagCount(t)).thenComparingInt(t -> t.id))
                .forEach(t -> out.add(map("ico", IMG + "tag_" + t.id + ".png", "keyword", t.name, "intro", t.intro, "url", tagUrl(t))));
        return map("client", out);
    }

    /** Unreached act=cate / act=ranklist: the categories of a channel. */
    List<Map<String, Object>> categoryItems(int channel) {
        List<Map<String, Object>> out = new ArrayList<>();
        categories.forEach((key, name) -> {
            String[] k = key.split("/");
            if (num(k[0]) != channel) return;
            long count = apps.values().stream().filter(a -> a.channel == channel && a.category == num(k[1])).count();
            out.add(map("ico", IMG + "cat_" + channel + "_" + k[1] + ".png", "cate_name", name, "count", "" + count,
                    "url", BASE + script(channel) + "?act=list&type=" + k[1]));
        });
        return out;
    }

    /** Gift list of one kind; intro is the remaining share in percent. */
    List<Object> gifts(String kind, Map<Integer, Map<String, Integer>> claims) {
        List<Object> out = new ArrayList<>();
        for (Gift g : gifts)
            if (kind == null || g.kind == num(kind))
                out.add(map("name", g.name, "gamename", apps.get(g.app).name, "pic", IMG + "gift_" + g.id + ".png",
                        "path", "gift.php?act=info&id=" + g.id, "intro", "" + left(g, claims) * 100 / g.codes.size()));
        return out;
    }

    static int left(Gift g, Map<Integer, Map<String, Integer>> claims) {
        return g.codes.size() - claims.getOrDefault(g.id, Map.of()).size();
    }

    /** Gift detail; path is the claim URL (the client appends &imsi=). */
    Map<String, Object> giftDetail(Gift g, Map<Integer, Map<String, Integer>> claims) {
        if (g == null) return map();
        App a = apps.get(g.app);
        return map("name", g.name, "gamename", a.name, "datelimit", g.expires, "datetime", g.issued, "cpname", g.cp,
                "intro", g.intro, "draw", g.howto, "pic", IMG + "gift_" + g.id + ".png", "path", "gift.php?act=get&id=" + g.id,
                "downpath", apkUrl(a), "also", "" + left(g, claims));
    }

    /** One entry per known package whose catalog versionCode is newer than the one sent. */
    List<Object> updates(String packages, String codes) {
        List<Object> out = new ArrayList<>();
        String[] p = packages == null ? new String[0] : packages.split(","), v = codes == null ? new String[0] : codes.split(",");
        for (int i = 0; i < p.length; i++) {
            App a = byPackage(p[i].trim());
            int have = i < v.length ? Math.max(num(v[i]), 0) : 0;
            if (a != null && a.versionCode > have)
                out.add(map("packageName", a.pkg, "versionCode", "" + a.versionCode, "url", apkUrl(a), "size", "" + bytes(a), "vname", a.versionName));
        }
        return out;
    }

    // ---- tiny JSON writer ----
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) { sb.append(sep); write(sb, e.getKey().toString()); sb.append(':'); write(sb, e.getValue()); sep = ","; }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object x : c) { sb.append(sep); write(sb, x); sep = ","; }
            sb.append(']');
        } else {
            sb.append('"');
            for (char ch : o.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            sb.append('"');
        }
    }
}
