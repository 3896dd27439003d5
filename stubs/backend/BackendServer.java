// Stand-in for the app's real back end (API.md), which cannot be had: a small working HTTP server on
// 127.0.0.1, built on the JDK's HttpServer and Gson. Every answer is computed from in-memory state that
// each start() builds afresh from /backend/seed.json (its dates are day offsets from the start day).
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Stream;

public class BackendServer {
    static final String APIKEY = "YOUR_API_KEY", SITE = "https://www.serialhub.example/";
    static final int PAGE = 20, MINUTES_PER_EPISODE = 45;
    static final Set<String> CALLS = new HashSet<>(Arrays.asList("getSerieByName", "getUserMonthEpisodes",
            "setEpisodeToggle", "getSerieDetails", "setSerieToggle", "setSerieArchiveWatchlistToggle",
            "getExploreMoreFollowed", "getExploreFastGrowing", "getExploreMoreRecent", "getExploreFuture",
            "getNewsFeed", "getSocialFeed", "getUserByName", "getProfile", "setFollowToggle", "getWatchlist"));
    static final Pattern CALL = Pattern.compile("/(\\w+)\\.php"), IMAGE = Pattern.compile(
            "/immagini/(?:(posterLQ|bannerHQ|bannerLQ|fanart|attori)/\\d+|(utenti)/utente-[^/]+)\\.jpg");
    static final List<String> FOLDERS = Arrays.asList("posterLQ", "bannerHQ", "bannerLQ", "fanart", "attori", "utenti");
    static final Map<String, byte[]> PICTURES = new HashMap<>();

    static class Serie { int id, year; double vote; String name, network, status, plot; JsonArray actors, seasons;    // as in the seed
        transient JsonArray actorList = new JsonArray(); transient List<List<Ep>> eps = new ArrayList<>(); transient LocalDate first; }
    static class Ep { int id, serie, season, number, flags; LocalDate date; String title, plot; List<Object[]> reviews = new ArrayList<>(); }
    static class Follow { LocalDate since; boolean archived; Follow(LocalDate s, boolean a) { since = s; archived = a; } }
    static class User { String name, password, description; LinkedHashSet<String> follows; TreeSet<Integer> wishlist; JsonArray series;
        transient Map<Integer, Follow> shows = new TreeMap<>(); transient Set<Integer> seen = new HashSet<>(); }
    static class Act { String user, text; long time, seq; int serie, ep; }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final LocalDate today = LocalDate.now();
    private final Map<String, User> users = new LinkedHashMap<>();   // lower-case name -> user
    private final Map<Integer, Serie> series = new TreeMap<>();
    private final Map<Integer, Ep> episodes = new LinkedHashMap<>();  // in series, season, number order
    private final List<Act> acts = new ArrayList<>();
    private JsonArray news;
    private final Map<String, String> tokens = new HashMap<>();     // token -> user name
    private long seq;

    public static BackendServer start(int port) {
        try { return new BackendServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Starts on args[0] (or a free port), prints the URL and keeps running until killed. */
    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    private BackendServer(int port) throws IOException {
        loadSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            try { handle(ex); } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally { ex.close(); }
        });
        http.start();
    }

    // ---- seed ----
    private void loadSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        if (in == null) throw new FileNotFoundException("/backend/seed.json is not on the class path");
        JsonObject seed;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { seed = JsonParser.parseReader(r).getAsJsonObject(); }
        for (JsonElement el : seed.getAsJsonArray("series")) {
            Serie s = gson.fromJson(el, Serie.class);
            for (JsonElement a : s.actors) {        // [id, name, role]
                JsonArray x = a.getAsJsonArray();
                s.actorList.add(obj("IDActor", x.get(0).getAsInt(), "Name", x.get(1).getAsString(), "Role", x.get(2).getAsString()));
            }
            for (JsonElement season : s.seasons) {  // [day offset, title, plot, flags]
                List<Ep> list = new ArrayList<>();
                s.eps.add(list);
                for (JsonElement ep : season.getAsJsonArray()) {
                    JsonArray x = ep.getAsJsonArray(); Ep e = new Ep();
                    e.serie = s.id; e.season = s.eps.size(); e.number = list.size() + 1;
                    e.id = s.id * 1000 + e.season * 100 + e.number;
                    e.date = today.plusDays(x.get(0).getAsInt()); e.title = x.get(1).getAsString();
                    e.plot = x.get(2).getAsString(); e.flags = x.get(3).getAsInt();
                    list.add(e); episodes.put(e.id, e);
                    if (s.first == null || e.date.isBefore(s.first)) s.first = e.date;
                }
            }
            series.put(s.id, s);
        }
        int reviewId = 0;
        for (JsonElement el : seed.getAsJsonArray("reviews")) {
            JsonArray x = el.getAsJsonArray();
            episode(x.get(0).getAsInt(), x.get(1).getAsString()).reviews.add(new Object[]{++reviewId, x.get(2).getAsString()});
        }
        for (JsonElement el : seed.getAsJsonArray("users")) {
            User u = gson.fromJson(el, User.class);
            for (JsonElement f : u.series) {         // [id, day offset, seen, "archived"?]
                JsonArray x = f.getAsJsonArray(); int id = x.get(0).getAsInt();
                u.shows.put(id, new Follow(today.plusDays(x.get(1).getAsInt()), x.size() > 3 && x.get(3).getAsString().equals("archived")));
                for (String part : x.get(2).getAsString().split(",")) {      // "1x1-4,2x1": seen episodes
                    if (part.isEmpty()) continue;
                    String[] sn = part.split("x"), range = sn[1].split("-");
                    for (int n = Integer.parseInt(range[0]); n <= Integer.parseInt(range[range.length - 1]); n++)
                        u.seen.add(episode(id, sn[0] + "x" + n).id);
                }
            }
            users.put(u.name.toLowerCase(Locale.ROOT), u);
        }
        long now = Instant.now().toEpochMilli();
        for (JsonElement el : seed.getAsJsonArray("activities")) {
            JsonArray x = el.getAsJsonArray();
            Ep e = x.get(3).isJsonNull() ? null : episode(x.get(2).getAsInt(), x.get(3).getAsString());
            record(x.get(0).getAsString(), now - x.get(1).getAsLong() * 3_600_000L, series.get(x.get(2).getAsInt()), e);
        }
        news = seed.getAsJsonArray("news");       // [site, title, days ago, serie id of the picture]
    }

    private Ep episode(int serie, String sxe) {
        String[] p = sxe.split("x");
        return episode(serie, Integer.parseInt(p[0]), Integer.parseInt(p[1]));
    }

    private Ep episode(int serie, int season, int number) {
        Serie s = series.get(serie);
        if (s == null || season < 1 || season > s.eps.size()) return null;
        List<Ep> l = s.eps.get(season - 1);
        return number < 1 || number > l.size() ? null : l.get(number - 1);
    }

    private void record(String user, long time, Serie s, Ep e) {
        Act a = new Act(); a.user = user; a.time = time; a.seq = ++seq; a.serie = s.id; a.ep = e == null ? 0 : e.id;
        a.text = e == null ? "ha iniziato a seguire " + s.name : String.format("ha visto %dx%02d di %s", e.season, e.number, s.name);
        acts.add(a);
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Matcher img = IMAGE.matcher(path), call = CALL.matcher(path);
        if (img.matches()) { send(ex, 200, "image/png", picture(img.group(1) != null ? img.group(1) : img.group(2))); return; }
        JsonObject answer = null;
        if (call.matches()) {
            Map<String, String> p = new HashMap<>();
            // the query's params, and those of a POST's form body (getAuth.php sends the password there)
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String q : new String[]{ex.getRequestURI().getRawQuery(), body})
                if (q != null && !q.isEmpty()) for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
                }
            synchronized (this) { answer = api(call.group(1), p); }
        }
        if (answer == null) send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** A solid-colour PNG, one colour and size per picture folder. */
    private static synchronized byte[] picture(String folder) throws IOException {
        if (PICTURES.containsKey(folder)) return PICTURES.get(folder);
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        int i = FOLDERS.indexOf(folder), w = new int[]{100, 380, 190, 320, 100, 64}[i], h = new int[]{150, 70, 35, 180, 150, 64}[i];
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(new int[]{0x3F51B5, 0x009688, 0x8BC34A, 0xFF9800, 0x9C27B0, 0x607D8B}[i]));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        PICTURES.put(folder, out.toByteArray());
        return out.toByteArray();
    }

    // ---- API ----
    /** A JsonObject from key, value pairs (JsonElement, Number, Boolean, String or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private JsonObject api(String name, Map<String, String> p) {
        if (!name.equals("getAuth") && !CALLS.contains(name)) return null;
        if (!APIKEY.equals(p.get("apikey"))) return obj("auth", obj("valid", false, "message", "Chiave API non valida"));
        if (name.equals("getAuth")) {
            User u = user(p.getOrDefault("user", ""));
            if (u == null || !u.password.equals(p.get("password")))
                return obj("auth", obj("valid", false, "message", "Username o password errati"));
            StringBuilder token = new StringBuilder();
            for (int i = 0; i < 16; i++) token.append(String.format("%02x", random.nextInt(256)));
            tokens.put(token.toString(), u.name);
            return obj("auth", obj("valid", true, "user", u.name, "token", token.toString()));
        }
        String owner = tokens.get(p.getOrDefault("token", ""));
        if (owner == null || !owner.equalsIgnoreCase(p.getOrDefault("user", "")))
            return obj("auth", obj("valid", false, "message", "Sessione non valida"));
        JsonElement data;
        try { data = call(name, user(owner), p); } catch (RuntimeException e) { data = null; }   // bad or missing params
        return obj("auth", obj("valid", true), "data", data);
    }

    private JsonElement call(String name, User me, Map<String, String> p) {
        int page = Integer.parseInt(p.getOrDefault("page", "0"));
        String query = p.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        Serie s = p.containsKey("id") ? series.get(Integer.parseInt(p.get("id"))) : null;
        User u = user(p.getOrDefault("username", ""));
        long now = Instant.now().toEpochMilli();
        switch (name) {
            case "getSerieByName":
                return serieList(me, series.values().stream().filter(x -> x.name.toLowerCase(Locale.ROOT).contains(query)));
            case "getUserMonthEpisodes": {
                YearMonth ym = YearMonth.of(Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")));
                JsonArray month = new JsonArray();
                for (int d = 1; d <= ym.lengthOfMonth(); d++) month.add(new JsonArray());
                for (Ep e : episodes.values())
                    if (me.shows.containsKey(e.serie) && YearMonth.from(e.date).equals(ym))
                        month.get(e.date.getDayOfMonth() - 1).getAsJsonArray().add(episode(e, me));
                return month;
            }
            case "setEpisodeToggle": {
                Ep e = episode(Integer.parseInt(p.get("id_serie")), Integer.parseInt(p.get("season")), Integer.parseInt(p.get("number")));
                if (e == null) return null;
                if (me.seen.remove(e.id)) {      // unseeing also withdraws the "ha visto" activity
                    acts.removeIf(a -> a.user.equals(me.name) && a.ep == e.id);
                    return new JsonPrimitive(false);
                }
                me.seen.add(e.id);
                record(me.name, now, series.get(e.serie), e);
                return new JsonPrimitive(true);
            }
            case "getSerieDetails": {
                if (s == null) return null;
                Follow f = me.shows.get(s.id);
                JsonArray seasons = new JsonArray(), friends = new JsonArray();
                for (List<Ep> l : s.eps) {
                    JsonArray a = new JsonArray();
                    for (Ep e : l) a.add(episode(e, me));
                    seasons.add(a);
                }
                for (User x : friends(me)) if (x.shows.containsKey(s.id)) friends.add(x.name);
                JsonObject o = serie(s, me);
                obj("Vote", s.vote, "Archived", f != null && f.archived,
                        "InWishlist", me.wishlist.contains(s.id), "Episodes", seasons, "Actors", s.actorList.deepCopy(), "Friends", friends)
                        .entrySet().forEach(x -> o.add(x.getKey(), x.getValue()));
                return o;
            }
            case "setSerieToggle": {
                if (s == null) return null;
                me.wishlist.remove(s.id);
                if (me.shows.remove(s.id) != null) {   // unfollowing also withdraws the "ha iniziato a seguire" activity
                    acts.removeIf(a -> a.user.equals(me.name) && a.serie == s.id && a.ep == 0);
                    return new JsonPrimitive(false);
                }
                me.shows.put(s.id, new Follow(today, false));
                record(me.name, now, s, null);
                return new JsonPrimitive(true);
            }
            case "setSerieArchiveWatchlistToggle": {
                if (s == null) return null;
                Follow f = me.shows.get(s.id);
                if (f != null) return new JsonPrimitive(f.archived = !f.archived);
                if (!me.wishlist.remove(s.id)) me.wishlist.add(s.id);
                return new JsonPrimitive(me.wishlist.contains(s.id));
            }
            case "getExploreMoreFollowed":      // most followers first
                return page(serieList(me, sorted(x -> true, x -> -followers(x, null))), page);
            case "getExploreFastGrowing":       // most follows in the last 30 days first
                return page(serieList(me, sorted(x -> true, x -> -followers(x, today.minusDays(30)) * 1000 - followers(x, null))), page);
            case "getExploreMoreRecent":        // aired already, newest first episode first
                return page(serieList(me, sorted(x -> !x.first.isAfter(today), x -> -x.first.toEpochDay())), page);
            case "getExploreFuture":            // first episode after today, soonest first
                return page(serieList(me, sorted(x -> x.first.isAfter(today), x -> x.first.toEpochDay())), page);
            case "getNewsFeed": {
                List<JsonObject> l = new ArrayList<>();
                for (int i = 0; i < news.size(); i++) {
                    JsonArray x = news.get(i).getAsJsonArray();
                    l.add(obj("Site", x.get(0).getAsString(), "Title", x.get(1).getAsString(),
                            "Date", today.minusDays(x.get(2).getAsInt()).toString(),
                            "Image", url() + "immagini/bannerHQ/" + x.get(3).getAsInt() + ".jpg", "Link", SITE + "news/" + (i + 1) + ".html"));
                }
                l.sort(Comparator.comparing((JsonObject o) -> o.get("Date").getAsString()).reversed());   // stable: seed order on ties
                JsonArray a = new JsonArray();
                l.forEach(a::add);
                return page(a, page);
            }
            case "getSocialFeed": {
                JsonArray a = new JsonArray();
                acts.stream().filter(x -> me.follows.contains(x.user))
                        .sorted(Comparator.comparingLong((Act x) -> -x.time).thenComparingLong(x -> -x.seq))
                        .forEach(x -> a.add(obj("Username", x.user, "Description", x.text, "IDSerie", x.serie,
                                "Episode", x.ep == 0 ? null : episode(episodes.get(x.ep), me))));
                return page(a, page);
            }
            case "getUserByName":
                return userList(users.values().stream().filter(x -> x.name.toLowerCase(Locale.ROOT).contains(query)));
            case "getProfile": {
                if (u == null) return null;
                return obj("Username", u.name, "Description", u.description,
                        "TimeSpent", timeSpent(u.seen.size() * MINUTES_PER_EPISODE), "TotSerie", u.shows.size(),
                        "IsFollowed", me.follows.contains(u.name),
                        "SerieContinuing", serieList(me, followed(u, false).filter(x -> x.status.equals("Continuing"))),
                        "SerieEnded", serieList(me, followed(u, false).filter(x -> !x.status.equals("Continuing"))),
                        "SerieArchived", serieList(me, followed(u, true)),
                        "SerieWishlist", serieList(me, u.wishlist.stream().map(series::get)),
                        "Follower", userList(followersOf(u)),
                        "Following", userList(friends(u).stream()));
            }
            case "setFollowToggle": {
                if (u == null) return null;
                if (u == me || me.follows.remove(u.name)) return new JsonPrimitive(false);
                me.follows.add(u.name);
                return new JsonPrimitive(true);
            }
            case "getWatchlist": {
                JsonArray a = new JsonArray();
                me.shows.forEach((id, f) -> {
                    JsonArray eps = new JsonArray();
                    for (Ep e : episodes.values())
                        if (!f.archived && e.serie == id && !e.date.isAfter(today) && !me.seen.contains(e.id)) eps.add(episode(e, me));
                    if (eps.size() > 0) a.add(obj("IDSerie", id, "NameSerie", series.get(id).name, "Episodes", eps));
                });
                return a;
            }
            default:
                return null;
        }
    }

    private User user(String name) { return users.get(name.toLowerCase(Locale.ROOT)); }

    private List<User> friends(User u) {
        List<User> l = new ArrayList<>();
        for (String f : u.follows) if (user(f) != null) l.add(user(f));
        return l;
    }

    private Stream<User> followersOf(User u) {
        return users.values().stream().filter(x -> x.follows.contains(u.name));
    }

    private Stream<Serie> followed(User u, boolean archived) {
        return u.shows.entrySet().stream().filter(x -> x.getValue().archived == archived).map(x -> series.get(x.getKey()));
    }

    /** Users following s, counting only follows since the given day when it is not null. */
    private int followers(Serie s, LocalDate since) {
        return (int) users.values().stream().map(u -> u.shows.get(s.id))
                .filter(f -> f != null && (since == null || !f.since.isBefore(since))).count();
    }

    private static JsonArray page(JsonArray all, int page) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, page * PAGE); i < all.size() && i < (page + 1) * PAGE; i++) a.add(all.get(i));
        return a;
    }

    private Stream<Serie> sorted(java.util.function.Predicate<Serie> filter, java.util.function.ToLongFunction<Serie> key) {
        return series.values().stream().filter(filter).sorted(Comparator.comparingLong(key).thenComparingInt(x -> x.id));
    }

    private JsonArray serieList(User me, Stream<Serie> list) {
        JsonArray a = new JsonArray();
        list.filter(Objects::nonNull).forEach(s -> a.add(serie(s, me)));
        return a;
    }

    private JsonObject serie(Serie s, User me) {
        return obj("IDSerie", s.id, "NameSerie", s.name, "Year", s.year, "Network", s.network, "Status", s.status,
                "Follower", followers(s, null), "Plot", s.plot, "Added", me.shows.containsKey(s.id));
    }

    private JsonObject episode(Ep e, User me) {
        JsonArray reviews = new JsonArray(), friends = new JsonArray();
        for (Object[] r : e.reviews)
            reviews.add(obj("IDReview", r[0], "Site", r[1],
                    "Url", SITE + "recensioni/" + e.serie + "-" + e.season + "x" + e.number + "-" + r[0] + ".html",
                    "Thumbnail", url() + "immagini/bannerLQ/" + e.serie + ".jpg"));
        for (User x : friends(me)) if (x.seen.contains(e.id)) friends.add(x.name);
        return obj("IDEpisode", e.id, "IDSerie", e.serie, "Season", e.season, "Number", e.number, "Date", e.date.toString(),
                "Title", e.title, "NameSerie", series.get(e.serie).name, "Seen", me.seen.contains(e.id), "Plot", e.plot,
                "Subtitles", (e.flags & 1) != 0, "Streaming", (e.flags & 2) != 0, "Reviews", reviews, "Friends", friends);
    }

    private JsonArray userList(Stream<User> list) {
        JsonArray a = new JsonArray();
        list.forEach(u -> a.add(obj("Username", u.name, "NumShows", u.shows.size(),
                "Follower", followersOf(u).count(), "Following", u.follows.size())));
        return a;
    }

    /** "3 giorni 4 ore" from a day up, else "2 ore 15 minuti". */
    static String timeSpent(int minutes) {
        int d = minutes / 1440, h = minutes % 1440 / 60, m = minutes % 60;
        if (d > 0) return d + (d == 1 ? " giorno " : " giorni ") + h + (h == 1 ? " ora" : " ore");
        return h + (h == 1 ? " ora " : " ore ") + m + (m == 1 ? " minuto" : " minuti");
    }
}
