// Stand-in for the TMDb v3 API and its image host, for tests and the start command: answers from tmdb-data.json
// (read from the class path), computing every answer from that data and the request's query. Dates in the data are
// day offsets from today, turned into YYYY-MM-DD at request time, so "upcoming" films stay upcoming.
// A tiny HTTP/1.1 server on java.net.ServerSocket (one request per connection, Connection: close), because
// com.sun.net.httpserver rejects the raw '|' the app sends in query strings. Prints nothing per request.
package tmdbstandin;

import com.google.gson.*;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Serves TMDb-shaped JSON and images from one bundled data set, so unlike TMDb it knows only the
 * films, people, genres and countries in that file.
 */
public final class TmdbServer {
    private static final int PAGE_SIZE = 20;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, String> DEPARTMENTS = Map.of("Director", "Directing", "Screenplay", "Writing",
            "Writer", "Writing", "Producer", "Production", "Original Music Composer", "Sound", "Director of Photography", "Camera", "Editor", "Editing");
    private static final byte[] NOT_FOUND_TEXT = "Not found\n".getBytes(StandardCharsets.UTF_8);

    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> daemon(r, "tmdb-standin-worker"));
    private final List<JsonObject> genres = new ArrayList<>(), films = new ArrayList<>();
    private final Map<Integer, JsonObject> filmById = new HashMap<>(), personById = new HashMap<>();
    private final JsonObject countryNames;
    private final Set<String> imageFiles = new HashSet<>();
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();

    /** One computed HTTP answer. */
    private record Reply(int status, String type, byte[] body) {
        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json;charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private TmdbServer(ServerSocket socket, JsonObject data) {
        this.socket = socket;
        countryNames = data.getAsJsonObject("countries");
        data.getAsJsonArray("genres").forEach(g -> genres.add(g.getAsJsonObject()));
        data.getAsJsonArray("films").forEach(f -> films.add(f.getAsJsonObject()));
        films.forEach(f -> filmById.put(f.get("id").getAsInt(), f));
        data.getAsJsonArray("people").forEach(p -> personById.put(p.getAsJsonObject().get("id").getAsInt(), p.getAsJsonObject()));
        Stream.concat(films.stream().flatMap(f -> Stream.of(f.get("backdrop"), f.get("poster"))), personById.values().stream().map(p -> p.get("img")))
                .filter(path -> path != null && !path.isJsonNull()).forEach(path -> imageFiles.add(path.getAsString()));   // the files the image host knows
    }

    /** Binds 127.0.0.1:port (0 = any free port) and serves on daemon threads, several connections at once. */
    public static TmdbServer start(int port) {
        try (InputStream in = TmdbServer.class.getResourceAsStream("/tmdb-data.json")) {
            if (in == null) throw new IllegalStateException("tmdb-data.json is not on the class path");
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
            TmdbServer server = new TmdbServer(ss, data);
            daemon(server::acceptLoop, "tmdb-standin-accept").start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base address without a trailing slash, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Closes the listening socket; later connections are refused. */
    public void stop() {
        try { socket.close(); } catch (IOException ignored) { /* already closed */ }
        workers.shutdown();
    }

    public static void main(String[] args) throws InterruptedException {
        TmdbServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> handle(client));
            } catch (IOException | RuntimeException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(Socket client) {
        try (client) {
            client.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isBlank()) return;
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) { /* headers are not needed */ }
            String[] parts = requestLine.trim().split(" +");
            boolean head = parts[0].equals("HEAD");   // any other method is answered like GET
            Reply reply;
            if (parts.length < 2) reply = Reply.json(400, error(400, "Bad request."));
            else try {
                reply = route(parts[1]);
            } catch (RuntimeException e) {
                reply = Reply.json(500, error(11, "Internal error: " + e));
            }
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            out.write(("HTTP/1.1 " + reply.status() + " " + reason(reply.status()) + "\r\nContent-Type: " + reply.type()
                    + "\r\nContent-Length: " + reply.body().length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!head) out.write(reply.body());
            out.flush();
        } catch (IOException ignored) {
            // the client went away: nothing to report
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) return sb.length() == 0 ? null : sb.toString();
            if (b != '\r' && sb.length() < 65536) sb.append((char) b);
        }
        return sb.toString();
    }

    private static String reason(int status) {
        return switch (status) {
            case 200 -> "OK"; case 400 -> "Bad Request"; case 401 -> "Unauthorized"; case 404 -> "Not Found"; default -> "Internal Server Error";
        };
    }

    /** Percent-decodes as UTF-8, tolerating raw characters such as '|' and malformed escapes. */
    private static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1, lo = hi < 0 ? -1 : Character.digit(s.charAt(i + 2), 16);
            if (c == '%' && hi >= 0 && lo >= 0) {
                bytes.write(hi * 16 + lo);
                i += 2;
            } else if (c == '+' && plusIsSpace) bytes.write(' ');
            else if (c < 256) bytes.write(c);   // the request line was read as ISO-8859-1: one char per byte
            else bytes.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) params.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
        return params;
    }

    // ---------------------------------------------------------------- routing

    private Reply route(String target) {
        int qm = target.indexOf('?');
        String path = decode(qm < 0 ? target : target.substring(0, qm), false);
        Map<String, String> q = parseQuery(qm < 0 ? "" : target.substring(qm + 1));
        if (path.startsWith("/t/p/")) return image(path.substring(5));
        if (!path.startsWith("/3/")) return notFound();
        // Only checks that api_key is present and not blank, whereas TMDb answers this same 401
        // with status code 7 for any key it did not issue.
        if (q.getOrDefault("api_key", "").isBlank()) return Reply.json(401, error(7, "Invalid API key: You must be granted a valid key."));
        // The region part of a tag such as pt-BR is dropped, so regional variants share one
        // translation, whereas TMDb can return region-specific titles and overviews.
        String language = q.getOrDefault("language", "en").split("-")[0].trim().toLowerCase(Locale.ROOT);
        String lang = language.isEmpty() ? "en" : language;
        LocalDate today = LocalDate.now();
        String[] seg = path.substring(3).split("/");
        switch (String.join("/", seg)) {
            case "genre/movie/list": return Reply.json(200, obj("genres", array(genres.stream().map(g -> genre(g.get("id").getAsInt(), lang)))));
            case "discover/movie": return discover(q, lang, today);
            case "search/movie": return search(q, lang, today);
            default: break;
        }
        if (seg.length >= 2 && seg.length <= 3 && seg[0].equals("movie")) {
            JsonObject f = filmById.get(intOrNull(seg[1]));
            if (f == null) return notFound();
            if (seg.length == 2) return Reply.json(200, details(f, lang, today, q.getOrDefault("append_to_response", "")));
            if (seg[2].equals("videos")) return Reply.json(200, obj("id", f.get("id"), "results", videos(f, lang)));
            if (seg[2].equals("credits")) return Reply.json(200, credits(obj("id", f.get("id")), f));
        }
        if (seg.length == 3 && seg[0].equals("person") && seg[2].equals("external_ids") && personById.containsKey(intOrNull(seg[1]))) {
            JsonObject p = personById.get(intOrNull(seg[1]));
            // The social ids are always null here, while TMDb fills them in for people who have
            // such accounts.
            return Reply.json(200, obj("id", p.get("id"), "imdb_id", p.get("imdb"), "facebook_id", null, "instagram_id", null, "twitter_id", null));
        }
        return notFound();
    }

    private static Reply notFound() {
        return Reply.json(404, error(34, "The resource you requested could not be found."));
    }

    private static JsonObject error(int code, String message) {
        return obj("status_code", code, "status_message", message);
    }

    // ---------------------------------------------------------------- list endpoints

    private Reply discover(Map<String, String> q, String lang, LocalDate today) {
        LocalDate gte = date(q.get("primary_release_date.gte")), lte = date(q.get("primary_release_date.lte"));
        Predicate<JsonObject> keep = f -> (gte == null || !releaseDate(f, today).isBefore(gte)) && (lte == null || !releaseDate(f, today).isAfter(lte));
        for (String group : split(q.get("with_genres"), ",")) {   // ',' = all of, '|' = any of (within a ','-group)
            Set<String> anyOf = Set.copyOf(split(group, "\\|"));
            keep = keep.and(f -> f.getAsJsonArray("genres").asList().stream().anyMatch(id -> anyOf.contains(id.getAsString())));
        }
        Set<String> languages = Set.copyOf(split(q.getOrDefault("with_original_language", "").toLowerCase(Locale.ROOT), "[|,]"));
        if (!languages.isEmpty()) keep = keep.and(f -> languages.contains(f.get("lang").getAsString()));
        Set<String> types = Set.copyOf(split(q.get("with_release_type"), "[|,]"));
        if (!types.isEmpty()) keep = keep.and(f -> f.getAsJsonArray("releases").asList().stream()
                .anyMatch(r -> types.contains(r.getAsJsonArray().get(2).getAsString())));
        String sortBy = q.getOrDefault("sort_by", "popularity.desc");
        // Only popularity, release date and vote average can be sorted on; any other key, such as
        // TMDb's revenue or vote_count sorts, falls back to popularity.
        Comparator<JsonObject> order = switch (sortBy.replaceFirst("\\.(asc|desc)$", "")) {
            case "primary_release_date", "release_date" -> Comparator.comparingInt(f -> f.get("release").getAsInt());
            case "vote_average" -> Comparator.comparingDouble(f -> f.get("vote").getAsDouble());
            default -> Comparator.comparingDouble(f -> f.get("pop").getAsDouble());
        };
        if (!sortBy.endsWith(".asc")) order = order.reversed();
        return paged(films.stream().filter(keep).sorted(order.thenComparingInt(f -> f.get("id").getAsInt())), q.get("page"), lang, today);
    }

    private Reply search(Map<String, String> q, String lang, LocalDate today) {
        // Each word must appear as a plain substring of one of the titles, and results are ordered
        // by popularity rather than by TMDb's own search ranking.
        List<String> words = split(q.getOrDefault("query", "").toLowerCase(Locale.ROOT), "\\s+");
        String yearParam = q.getOrDefault("year", q.getOrDefault("primary_release_year", "")).trim();
        Integer year = intOrNull(yearParam);   // a year that is not a number matches nothing
        return paged(films.stream().filter(f -> {
            if (words.isEmpty() || !yearParam.isEmpty() && (year == null || releaseDate(f, today).getYear() != year)) return false;
            String text = (title(f, lang) + "\n" + title(f, "en") + "\n" + originalTitle(f)).toLowerCase(Locale.ROOT);
            return words.stream().allMatch(text::contains);
        }).sorted(Comparator.comparingDouble((JsonObject f) -> -f.get("pop").getAsDouble()).thenComparingInt(f -> f.get("id").getAsInt())),
                q.get("page"), lang, today);
    }

    private Reply paged(Stream<JsonObject> matches, String pageParam, String lang, LocalDate today) {
        List<JsonObject> all = matches.collect(Collectors.toList());
        Integer page = pageParam == null || pageParam.isBlank() ? Integer.valueOf(1) : intOrNull(pageParam.trim());
        if (page == null || page < 1 || page > 500)
            return Reply.json(400, error(22, "Invalid page: Pages start at 1 and max at 500. They are expected to be an integer."));
        Stream<JsonObject> onPage = all.stream().skip((page - 1) * (long) PAGE_SIZE).limit(PAGE_SIZE);
        return Reply.json(200, obj("page", page, "total_pages", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE),
                "total_results", all.size(), "results", array(onPage.map(f -> summary(f, lang, today)))));
    }

    // ---------------------------------------------------------------- film objects

    private JsonObject summary(JsonObject f, String lang, LocalDate today) {
        JsonObject o = common(f, lang, today);
        o.add("genre_ids", f.get("genres"));
        // adult and video are always false here, whereas TMDb reports each film's own flags.
        o.addProperty("adult", false);
        o.addProperty("video", false);
        return o;
    }

    private JsonObject common(JsonObject f, String lang, LocalDate today) {
        JsonObject overviews = f.getAsJsonObject("overview");   // a missing translation gives an empty overview, as TMDb does
        return obj("id", f.get("id"), "title", title(f, lang), "original_title", originalTitle(f), "original_language", f.get("lang"),
                "overview", overviews.has(lang) ? overviews.get(lang) : "", "release_date", releaseDate(f, today).toString(),
                "backdrop_path", f.get("backdrop"), "poster_path", f.get("poster"), "popularity", f.get("pop"), "vote_average", f.get("vote"));
    }

    private JsonObject details(JsonObject f, String lang, LocalDate today, String append) {
        JsonObject o = common(f, lang, today);
        o.add("runtime", f.get("runtime"));
        o.add("budget", f.get("budget"));
        // Status comes only from the release date, so TMDb's other states such as Rumored,
        // Planned, In Production or Canceled never appear.
        o.addProperty("status", releaseDate(f, today).isAfter(today) ? "Post Production" : "Released");
        o.add("genres", array(f.getAsJsonArray("genres").asList().stream().map(id -> genre(id.getAsInt(), lang))));
        o.add("production_countries", array(f.getAsJsonArray("countries").asList().stream().map(c -> obj("iso_3166_1", c,
                "name", countryNames.has(c.getAsString()) ? countryNames.get(c.getAsString()) : c))));
        Set<String> parts = Set.copyOf(split(append, ","));
        // certification is always empty here, while TMDb gives each country's rating where one is
        // known.
        if (parts.contains("releases")) o.add("releases", obj("countries", array(f.getAsJsonArray("releases").asList().stream()
                .map(JsonElement::getAsJsonArray).map(r -> obj("iso_3166_1", r.get(0),
                        "release_date", today.plusDays(r.get(1).getAsInt()).toString(), "certification", "", "type", r.get(2))))));
        if (parts.contains("videos")) o.add("videos", obj("results", videos(f, lang)));
        if (parts.contains("credits")) o.add("credits", credits(new JsonObject(), f));
        return o;
    }

    /** The film's videos in the request language (as TMDb does without include_video_language). */
    private static JsonArray videos(JsonObject f, String lang) {
        // site is always YouTube, iso_3166_1 is derived from the language (US for en) and the id
        // is built from the video key, whereas TMDb stores each video's own site, country and
        // object id.
        return array(f.getAsJsonArray("videos").asList().stream().map(JsonElement::getAsJsonArray)
                .filter(v -> v.get(3).getAsString().equals(lang)).map(v -> obj(
                        "id", String.format("%024x", new BigInteger(1, v.get(0).getAsString().getBytes(StandardCharsets.UTF_8))),
                        "key", v.get(0), "name", v.get(1), "site", "YouTube", "type", v.get(2), "iso_639_1", v.get(3),
                        "iso_3166_1", lang.equals("en") ? "US" : lang.toUpperCase(Locale.ROOT))));
    }

    private JsonObject credits(JsonObject target, JsonObject f) {
        List<JsonElement> cast = f.getAsJsonArray("cast").asList();
        target.add("cast", array(IntStream.range(0, cast.size()).mapToObj(i ->
                person(cast.get(i).getAsJsonArray().get(0).getAsInt(), "character", cast.get(i).getAsJsonArray().get(1), "order", i))));
        target.add("crew", array(f.getAsJsonArray("crew").asList().stream().map(JsonElement::getAsJsonArray).map(c ->
                person(c.get(0).getAsInt(), "job", c.get(1), "department", DEPARTMENTS.getOrDefault(c.get(1).getAsString(), "Crew")))));
        return target;
    }

    /** A credit entry: the person's id, name and profile_path followed by the given extra fields. */
    private JsonObject person(int id, Object... extra) {
        JsonObject p = personById.get(id), o = obj("id", id, "name", p.get("name"), "profile_path", p.get("img"));
        obj(extra).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private JsonObject genre(int id, String lang) {
        JsonObject g = genres.stream().filter(x -> x.get("id").getAsInt() == id).findFirst().orElseThrow();
        return obj("id", id, "name", g.has(lang) ? g.get(lang) : g.get("en"));
    }

    /** Title in the language, else the original title. */
    private static String title(JsonObject f, String lang) {
        JsonObject titles = f.getAsJsonObject("title");
        return titles.has(lang) ? titles.get(lang).getAsString() : originalTitle(f);
    }

    private static String originalTitle(JsonObject f) {
        return f.getAsJsonObject("title").get(f.get("lang").getAsString()).getAsString();
    }

    private static LocalDate releaseDate(JsonObject f, LocalDate today) {
        return today.plusDays(f.get("release").getAsInt());
    }

    // ---------------------------------------------------------------- small helpers

    /** A JSON object from key/value pairs; values may be JsonElements, strings, numbers, booleans or null. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e : v instanceof Number n
                    ? new JsonPrimitive(n) : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray array(Stream<? extends JsonElement> elements) {
        JsonArray a = new JsonArray();
        elements.forEach(a::add);
        return a;
    }

    /** Non-empty trimmed parts of s (null-safe). */
    private static List<String> split(String s, String regex) {
        return s == null ? List.of() : Arrays.stream(s.split(regex)).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    private static Integer intOrNull(String s) {
        try { return Integer.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static LocalDate date(String s) {
        try { return s == null || s.isBlank() ? null : LocalDate.parse(s.trim()); }
        catch (RuntimeException e) { return null; }   // an unparseable bound is ignored
    }

    // ---------------------------------------------------------------- images

    private Reply image(String sizeAndFile) {
        int slash = sizeAndFile.indexOf('/');
        String file = slash <= 0 ? "" : sizeAndFile.substring(slash);
        if (!imageFiles.contains(file)) return new Reply(404, "text/plain;charset=utf-8", NOT_FOUND_TEXT);
        // The size segment is ignored and each known file gets a small solid-colour PNG, whereas
        // TMDb's image host returns the stored picture scaled to the requested size.
        return new Reply(200, "image/png", pngCache.computeIfAbsent(file, TmdbServer::png));
    }

    /** A 16x9 solid-colour PNG whose colour depends on the file name. */
    private static byte[] png(String file) {
        BufferedImage img = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((file.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f);
        for (int y = 0; y < 9; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }
}
