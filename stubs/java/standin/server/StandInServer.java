/*
 * Stand-in for the app's outside servers, run on this machine only: the admin pages, the Gurbani
 * API, the blog API, the video API, audio files (also for DownloaderService's raw-socket GET) and an
 * ICY live stream, all on one port. Answers come from the plain data files in stubs/data (JSON, PNG,
 * audio), looked up per request: by id, by date, by page token, by query. Written with plain
 * sockets because DownloaderService ends its request lines with a bare LF and reads the header name
 * "Content-Length" case-sensitively.
 *
 * Start: java -cp <classes> standin.server.StandInServer [port (80)] [data dir (stubs/data)]
 * In a test: StandInServer.ensureStarted(80, new File("stubs/data")).
 */
package standin.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandInServer {

    private static final Map<Integer, ServerSocket> listening = new HashMap<>();
    private static File dataDir;
    private static boolean log;
    private static final Map<Integer, String> REASONS = new HashMap<>();
    static {
        REASONS.put(200, "OK");
        REASONS.put(400, "Bad Request");
        REASONS.put(403, "Forbidden");
        REASONS.put(404, "Not Found");
        REASONS.put(405, "Method Not Allowed");
        REASONS.put(500, "Internal Server Error");
    }
    private static final Set<String> deviceTokens = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void main(String[] args) throws Exception {
        log = true;
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        ensureStarted(port, new File(args.length > 1 ? args[1] : "stubs/data"));
        if (!listening.containsKey(port)) {
            System.out.println("port " + port + " is already served by another process");
            return;
        }
        System.out.println("stand-in server on port " + port + ", data " + dataDir.getAbsolutePath());
        Thread.currentThread().join();
    }

    public static void ensureStarted(int port) throws IOException {
        ensureStarted(port, new File("stubs/data"));
    }

    /** Starts serving port in daemon threads; does nothing if this or another process already serves it. */
    public static synchronized void ensureStarted(int port, File dir) throws IOException {
        if (listening.containsKey(port)) {
            return;
        }
        if (!new File(dir, "gurbani.json").isFile()) {
            throw new IOException("no stand-in data in " + dir.getAbsolutePath());
        }
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        try {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (BindException e) {
            server.close();
            try {
                new Socket(InetAddress.getLoopbackAddress(), port).close();
                return;
            } catch (IOException none) {
                throw e;
            }
        }
        dataDir = dir;
        listening.put(port, server);
        final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in server");
                t.setDaemon(true);
                return t;
            }
        });
        workers.execute(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        workers.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        if (!server.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /** Tokens that devices registered through the admin page, oldest first. */
    public static List<String> registeredTokens() {
        synchronized (deviceTokens) {
            return new ArrayList<>(deviceTokens);
        }
    }

    static class Reply {
        int status;
        String type;
        byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply json(int status, Object value) {
        StringBuilder b = new StringBuilder();
        write(b, value);
        return new Reply(status, "application/json; charset=UTF-8", b.append('\n').toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, String message) {
        // Google's APIs also put an errors list (domain, reason) in this error object; here it
        // holds only code and message.
        return json(status, map("error", map("code", status, "message", message)));
    }

    private static void serve(Socket socket) {
        String request = null;
        int status = 0;
        try (Socket s = socket) {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            request = readLine(in);
            if (request == null || request.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            String[] parts = request.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
            Reply reply;
            if (!parts[0].equals("GET") && !parts[0].equals("HEAD")) {
                reply = error(405, "Method not allowed");
            } else if (path.startsWith("/stream/")) {
                status = 200;
                stream(decode(path.substring(8)), "1".equals(headers.get("icy-metadata")), out);
                return;
            } else {
                try {
                    reply = route(path, query);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = error(500, "Server error: " + e);
                }
            }
            status = reply.status;
            String head = "HTTP/1.1 " + reply.status + " " + REASONS.get(reply.status) + "\r\n"
                    + "Content-Type: " + reply.type + "\r\n"
                    + "Content-Length: " + reply.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            if (!parts[0].equals("HEAD")) {
                out.write(reply.body);
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            if (log && request != null) {
                System.out.println(request + " -> " + status);
            }
        }
    }

    static Reply route(String path, Map<String, String> query) throws IOException {
        if (path.startsWith("/admin/")) {
            return admin(path.substring(7), query);
        } else if (path.startsWith("/gurbani/")) {
            return gurbani(path.substring(9).split("/"));
        } else if (path.startsWith("/blogger/v3/blogs/")) {
            return blog(path.substring(18).split("/"), query);
        } else if (path.equals("/youtube/v3/playlistItems")) {
            return playlistItems(query);
        } else if (path.startsWith("/audio/")) {
            return file("audio", decode(path.substring(7)));
        } else if (path.startsWith("/images/")) {
            return file("images", decode(path.substring(8)));
        }
        return error(404, "Not found: " + path);
    }

    // ---- admin pages ----

    static Reply admin(String page, Map<String, String> query) throws IOException {
        switch (page) {
            case "get_daily_updates_list.php": {
                List<Object> list = new ArrayList<>();
                for (Object o : list(load("daily_updates.json"))) {
                    Map<String, Object> update = map(o);
                    list.add(map("id", update.get("id"), "title", update.get("title"), "category", update.get("category")));
                }
                return json(200, list);
            }
            case "get_daily_update.php":
                for (Object o : list(load("daily_updates.json"))) {
                    if (String.valueOf(map(o).get("id")).equals(query.get("id"))) {
                        return json(200, o);
                    }
                }
                return error(404, "No daily update with id " + query.get("id"));
            case "get_virtual_tour_list.php":
                return json(200, load("virtual_tours.json"));
            case "get_waheguru_simran_list.php":
                return json(200, load("simran.json"));
            case "get_rozana_ek_shabad_history.php":
                return json(200, load("rozana.json"));
            case "get_current_shabad.php": {
                Map<String, Object> latest = null;
                for (Object o : list(load("rozana.json"))) {
                    if (latest == null || num(map(o).get("srno")) > num(latest.get("srno"))) {
                        latest = map(o);
                    }
                }
                return latest == null ? error(404, "No shabad yet") : json(200, map("shabad_id", String.valueOf(latest.get("shabad_id"))));
            }
            case "register_device.php": {
                String token = query.get("token");
                if (token == null || token.isEmpty() || query.get("app") == null) {
                    return error(400, "token and app are required");
                }
                return json(200, map("response", deviceTokens.add(token) ? "registered" : "already registered"));
            }
            default:
                return error(404, "No admin page " + page);
        }
    }

    // ---- Gurbani API ----

    static Reply gurbani(String[] p) throws IOException {
        Map<String, Object> g = map(load("gurbani.json"));
        try {
            if (p[0].equals("shabad") && p.length == 2) {
                Map<String, Object> shabad = findShabad(g, p[1]);
                if (shabad == null) {
                    return error(404, "No shabad " + p[1]);
                }
                return json(200, map("shabadinfo", shabadInfo(g, shabad), "shabad", lines(g, shabad, null)));
            } else if (p[0].equals("hukamnama") && (p.length == 2 && p[1].equals("today") || p.length == 4)) {
                LocalDate date = p.length == 2 ? LocalDate.now()
                        : LocalDate.of(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
                Map<String, Object> h = map(load("hukamnama.json"));
                List<Object> ids = list(h.get("shabads"));
                long day = ChronoUnit.DAYS.between(LocalDate.parse((String) h.get("from")), date);
                if (day < 0 || date.isAfter(LocalDate.now()) || ids.isEmpty()) {
                    return error(404, "No hukamnama for " + date);
                }
                Map<String, Object> shabad = findShabad(g, String.valueOf(ids.get((int) (day % ids.size()))));
                return json(200, map("date", hukamnamaDate(date), "hukamnamainfo", shabadInfo(g, shabad), "hukamnama", lines(g, shabad, null)));
            } else if (p[0].equals("angs") && (p.length == 2 || p.length == 3)) {
                int page = Integer.parseInt(p[1]);
                String source = p.length == 3 ? decode(p[2]) : "G";
                List<Object> lines = new ArrayList<>();
                for (Object o : list(g.get("shabads"))) {
                    Map<String, Object> shabad = map(o);
                    if (num(shabad.get("pageno")) == page && source.equals(shabad.get("source"))) {
                        lines.addAll(lines(g, shabad, null));
                    }
                }
                if (lines.isEmpty()) {
                    return error(404, "No Ang " + page + " of source " + source);
                }
                return json(200, map("pageno", page, "source", map(g.get("sources")).get(source), "page", lines));
            } else if (p[0].equals("search")) {
                if (p.length != 2 || decode(p[1]).trim().isEmpty()) {
                    return error(400, "Empty search");
                }
                String text = decode(p[1]).trim().toLowerCase(Locale.ROOT);
                List<Object> found = new ArrayList<>();
                for (Object o : list(g.get("shabads"))) {
                    found.addAll(lines(g, map(o), text));
                }
                return json(200, map("count", found.size(), "shabads", found));
            }
        } catch (RuntimeException e) {
            return error(400, "Bad request: " + e.getMessage());
        }
        return error(404, "Not found");
    }

    static Map<String, Object> findShabad(Map<String, Object> g, String id) {
        for (Object o : list(g.get("shabads"))) {
            if (String.valueOf(map(o).get("id")).equals(id)) {
                return map(o);
            }
        }
        return null;
    }

    static Map<String, Object> shabadInfo(Map<String, Object> g, Map<String, Object> shabad) {
        return map("shabadid", String.valueOf(shabad.get("id")), "pageno", shabad.get("pageno"),
                "source", map(g.get("sources")).get(shabad.get("source")),
                "writer", map(g.get("writers")).get(String.valueOf(shabad.get("writer"))),
                "raag", map(g.get("raags")).get(String.valueOf(shabad.get("raag"))));
    }

    /** The shabad's lines as {"shabadid", "pageno", "line"}; with a search text, only the lines that contain it. */
    static List<Object> lines(Map<String, Object> g, Map<String, Object> shabad, String search) {
        List<Object> fields = list(g.get("lineFields"));
        List<Object> result = new ArrayList<>();
        for (Object row : list(shabad.get("lines"))) {
            Map<String, Object> f = new HashMap<>();
            for (int i = 0; i < fields.size(); i++) {
                f.put((String) fields.get(i), list(row).get(i));
            }
            if (search != null && !(f.get("akhar") + "\n" + f.get("unicode") + "\n" + f.get("english") + "\n" + f.get("transliteration"))
                    .toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            String akhar = (String) f.get("akhar");
            String unicode = (String) f.get("unicode");
            Map<String, Object> line = map("id", f.get("id"),
                    "gurmukhi", map("akhar", akhar, "unicode", unicode),
                    "larivaar", map("akhar", akhar.replace(" ", ""), "unicode", unicode.replace(" ", "")),
                    "translation", map("english", map("default", f.get("english")),
                            "punjabi", map("default", map("akhar", f.get("punjabiAkhar"), "unicode", f.get("punjabiUnicode")))),
                    "transliteration", map("english", map("text", f.get("transliteration")),
                            "devanagari", map("text", f.get("devanagari"))));
            result.add(map("shabadid", String.valueOf(shabad.get("id")), "pageno", shabad.get("pageno"), "line", line));
        }
        return result;
    }

    /** Gregorian and Nanakshahi date fields of the date, from the month starts in calendar.json. */
    static Map<String, Object> hukamnamaDate(LocalDate date) throws IOException {
        Map<String, Object> c = map(load("calendar.json"));
        List<Object> months = list(c.get("months"));
        int startYear = date.isBefore(monthStart(months.get(0), date.getYear())) ? date.getYear() - 1 : date.getYear();
        Map<String, Object> month = null;
        LocalDate start = null;
        for (Object m : months) {
            LocalDate s = monthStart(m, startYear);
            if (s.isBefore(monthStart(months.get(0), startYear))) {
                s = s.plusYears(1);
            }
            if (!s.isAfter(date) && (start == null || s.isAfter(start))) {
                start = s;
                month = map(m);
            }
        }
        int nsDate = (int) ChronoUnit.DAYS.between(start, date) + 1;
        int nsYear = startYear - (int) num(c.get("nanakshahiEpoch"));
        String digits = (String) c.get("digits");
        DayOfWeek weekday = date.getDayOfWeek();
        return map("gregorian", map("date", date.getDayOfMonth(), "year", date.getYear(),
                        "month", date.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                        "monthno", String.valueOf(date.getMonthValue()),
                        "day", weekday.getDisplayName(TextStyle.FULL, Locale.ENGLISH)),
                "nanakshahi", map("english", map("date", nsDate, "year", nsYear, "month", month.get("english")),
                        "punjabi", map("date", localDigits(nsDate, digits), "month", month.get("punjabi"),
                                "year", localDigits(nsYear, digits),
                                "day", list(c.get("weekdays")).get(weekday.getValue() - 1))));
    }

    static LocalDate monthStart(Object month, int year) {
        String[] md = ((String) map(month).get("start")).split("-");
        return LocalDate.of(year, Integer.parseInt(md[0]), Integer.parseInt(md[1]));
    }

    static String localDigits(int n, String digits) {
        StringBuilder b = new StringBuilder();
        for (char ch : String.valueOf(n).toCharArray()) {
            b.append(digits.charAt(ch - '0'));
        }
        return b.toString();
    }

    // ---- blog API ----

    static Reply blog(String[] p, Map<String, String> query) throws IOException {
        Map<String, Object> data = map(load("blogs.json"));
        Reply denied = checkKey(query, data);
        if (denied != null) {
            return denied;
        }
        Object blogData = map(data.get("blogs")).get(p[0]);
        if (blogData == null) {
            return error(404, "Blog not found");
        }
        List<Object> posts = new ArrayList<>();
        for (Object o : list(map(blogData).get("posts"))) {
            Map<String, Object> post = new LinkedHashMap<>(map(o));
            post.put("kind", "blogger#post");
            post.put("blog", map("id", p[0]));
            posts.add(post);
        }
        if (p.length == 2 && p[1].equals("posts")) {
            return page(posts, query, 10, 500, "blogger#postList", false);
        } else if (p.length == 3 && p[1].equals("posts")) {
            for (Object post : posts) {
                if (p[2].equals(map(post).get("id"))) {
                    return json(200, post);
                }
            }
            return error(404, "Post not found");
        }
        return error(404, "Not found");
    }

    // ---- video API ----

    static Reply playlistItems(Map<String, String> query) throws IOException {
        Map<String, Object> data = map(load("videos.json"));
        Reply denied = checkKey(query, data);
        if (denied != null) {
            return denied;
        }
        // Only exactly snippet or id passes, and both give the full item with its snippet; YouTube
        // also takes comma lists such as snippet,contentDetails and returns only the parts asked
        // for.
        if (!"snippet".equals(query.get("part")) && !"id".equals(query.get("part"))) {
            return error(400, "Required parameter: part");
        }
        String listId = query.get("playlistId");
        Object playlist = listId == null ? null : map(data.get("playlists")).get(listId);
        if (playlist == null) {
            return error(404, "The playlist identified with the request's playlistId parameter cannot be found.");
        }
        List<Object> fields = list(data.get("itemFields"));
        List<Object> items = new ArrayList<>();
        for (Object row : list(map(playlist).get("items"))) {
            Map<String, Object> f = new HashMap<>();
            for (int i = 0; i < fields.size(); i++) {
                f.put((String) fields.get(i), list(row).get(i));
            }
            // Thumbnails point at this server's images folder, not at YouTube's image host.
            String thumbnail = "http://localhost/images/" + f.get("thumbnail");
            // The item id is the playlist id and the video id joined by a dot; YouTube's playlist
            // item ids are opaque strings.
            items.add(map("kind", "youtube#playlistItem", "id", listId + "." + f.get("videoId"),
                    "snippet", map("title", f.get("title"), "playlistId", listId, "position", items.size(),
                            "thumbnails", map("default", map("url", thumbnail), "high", map("url", thumbnail)),
                            "resourceId", map("kind", "youtube#video", "videoId", f.get("videoId")))));
        }
        return page(items, query, 5, 50, "youtube#playlistItemListResponse", true);
    }

    static Reply checkKey(Map<String, String> query, Map<String, Object> data) {
        if (query.get("key") == null) {
            return error(403, "The request is missing a valid API key.");
        }
        return query.get("key").equals(data.get("key")) ? null : error(400, "API key not valid. Please pass a valid API key.");
    }

    /** One page of items by maxResults and pageToken ("T" + offset), with nextPageToken (and prevPageToken). */
    static Reply page(List<Object> all, Map<String, String> query, int defaultMax, int maxMax, String kind, boolean prev) {
        int max;
        int offset;
        try {
            max = query.get("maxResults") == null ? defaultMax : Integer.parseInt(query.get("maxResults"));
            String token = query.get("pageToken");
            offset = token == null ? 0 : Integer.parseInt(token.substring(1));
            // A maxResults below 1 is rejected for both callers, though YouTube's playlistItems
            // accepts 0 (0 to 50, default 5).
            if (max < 1 || max > maxMax || token != null && (!token.startsWith("T") || offset < 0 || offset >= all.size())) {
                throw new NumberFormatException();
            }
        } catch (RuntimeException e) {
            return error(400, "Invalid maxResults or pageToken");
        }
        Map<String, Object> result = map("kind", kind);
        if (offset + max < all.size()) {
            // Tokens here are T plus an offset, for example T10 after a first page of 10; the real
            // services hand out opaque page tokens.
            result.put("nextPageToken", "T" + (offset + max));
        }
        if (prev && offset > 0) {
            result.put("prevPageToken", "T" + Math.max(offset - max, 0));
        }
        if (prev) {
            result.put("pageInfo", map("totalResults", all.size(), "resultsPerPage", max));
        }
        if (!all.isEmpty()) {
            result.put("items", all.subList(offset, Math.min(offset + max, all.size())));
        }
        return json(200, result);
    }

    // ---- files and the ICY stream ----

    static Reply file(String folder, String name) throws IOException {
        File dir = new File(dataDir, folder);
        File f = new File(dir, name);
        if (name.isEmpty() || !f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile()) {
            return error(404, "No file " + name);
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".3gp") ? "audio/3gpp"
                : name.endsWith(".wav") ? "audio/wav" : "audio/mpeg";
        return new Reply(200, type, Files.readAllBytes(f.toPath()));
    }

    /**
     * Sends the stream's bytes in blocks of icy-metaint bytes, paced to bytesPerSecond; with
     * Icy-MetaData: 1, each block is followed by a length byte and, when the title changes,
     * StreamTitle='...'; padded to 16 * length bytes. The stream ends after its number of blocks.
     */
    static void stream(String name, boolean metadata, OutputStream out) throws IOException {
        Object config = map(load("stream.json")).get(name);
        Reply audio = config == null ? null : file("audio", (String) map(config).get("audio"));
        if (audio == null || audio.status != 200) {
            Reply r = error(404, "No stream " + name);
            out.write(("HTTP/1.1 404 Not Found\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(r.body);
            out.flush();
            return;
        }
        Map<String, Object> s = map(config);
        int metaint = (int) num(s.get("metaint"));
        StringBuilder head = new StringBuilder("HTTP/1.0 200 OK\r\nContent-Type: " + s.get("contentType") + "\r\n");
        for (Map.Entry<String, Object> h : map(s.get("headers")).entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        if (metadata) {
            head.append("icy-metaint: ").append(metaint).append("\r\n");
        }
        out.write(head.append("Cache-Control: no-cache\r\nConnection: close\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
        List<Object> titles = list(s.get("titles"));
        long perSecond = num(s.get("bytesPerSecond"));
        long started = System.currentTimeMillis();
        long sent = 0;
        String lastTitle = null;
        for (int block = 0; block < num(s.get("blocks")); block++) {
            for (int i = 0; i < metaint; i++) {
                out.write(audio.body[(int) ((sent + i) % audio.body.length)]);
            }
            sent += metaint;
            if (metadata) {
                String title = (String) titles.get((int) (block / num(s.get("blocksPerTitle")) % titles.size()));
                byte[] text = title.equals(lastTitle) ? new byte[0]
                        : ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                int blocks16 = Math.min((text.length + 15) / 16, 255);
                out.write(blocks16);
                out.write(text, 0, Math.min(text.length, blocks16 * 16));
                for (int i = text.length; i < blocks16 * 16; i++) {
                    out.write(0);
                }
                lastTitle = title;
            }
            out.flush();
            long due = started + sent * 1000 / perSecond;
            try {
                Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---- helpers: request parsing, data files, JSON ----

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            if (line.size() > 16384) {
                throw new IOException("line too long");
            }
            line.write(c);
        }
        String s = line.toString("UTF-8");
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                result.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return result;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static Object load(String name) throws IOException {
        return new Json(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)).parse();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    static long num(Object o) {
        return ((Number) o).longValue();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** JSON out, ASCII only (other characters as \\u escapes), so any client charset reads it. */
    static void write(StringBuilder b, Object v) {
        if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<String, Object> e : map(v).entrySet()) {
                b.append(sep);
                write(b, e.getKey());
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            String sep = "";
            for (Object o : list(v)) {
                b.append(sep);
                write(b, o);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        } else {
            b.append(v);
        }
    }

    /** JSON in: objects, arrays, strings, numbers (Long or Double), true, false, null. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            skipSpace();
            if (i != s.length()) {
                throw new IllegalArgumentException("JSON: text after the value at " + i);
            }
            return v;
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean next(char c) {
            skipSpace();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw new IllegalArgumentException("JSON: expected " + c + " at " + i);
            }
        }

        private Object value() {
            skipSpace();
            if (next('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (!next('}')) {
                    do {
                        skipSpace();
                        String key = string();
                        expect(':');
                        m.put(key, value());
                    } while (next(','));
                    expect('}');
                }
                return m;
            } else if (next('[')) {
                List<Object> l = new ArrayList<>();
                if (!next(']')) {
                    do {
                        l.add(value());
                    } while (next(','));
                    expect(']');
                }
                return l;
            } else if (i < s.length() && s.charAt(i) == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("JSON: unexpected character at " + i);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
                        default: break;
                    }
                }
                b.append(c);
            }
            return b.toString();
        }
    }
}
