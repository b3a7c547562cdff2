// Stand-in for the servers the app talks to (the master configuration server and the IPTV portals), on 127.0.0.1.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the hosts the app talks to: the master configuration server (under /master) and the
 * IPTV portals speaking player_api.php (under /portal1, /portal2, ... all with the same accounts and
 * catalogue), with their stream files, images (/images) and the app's apk (/files/app.apk). It
 * answers from the data files of a directory (default stubs/data), read at start; the literal
 * ${base} in text files becomes base().
 * <p>
 * A stream file of an active account is a WAV of A-law silence, 8,000 bytes a second, made per
 * request: as long as the episode's info.duration_secs in the series info, or a day for a live
 * stream. A-law has no decoder here, so a player keeps time by its own clock.
 */
public class StandInServer {
    private static final Pattern PORTAL = Pattern.compile("/portal\\d+/(player_api\\.php|(series|live)/([^/]+)/([^/]+)/[^/]+)");
    private static final byte[] JUNK = new byte[4096];

    static {
        for (int i = 0; i < JUNK.length; i++) JUNK[i] = (byte) (i * 31 + 7);
    }

    private static final int WAV_HEADER = 44, BYTES_A_SECOND = 8000;
    private static final long LIVE_SECONDS = 24 * 3600;

    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Long> episodeSeconds = new HashMap<>();
    private final List<String[]> accounts = new ArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public static StandInServer start(int port) throws IOException {
        return start(port, "stubs/data");
    }

    public static StandInServer start(int port, String dataDir) throws IOException {
        StandInServer s = new StandInServer();
        Path dir = Paths.get(dataDir);
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator)
                s.files.put(dir.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
        }
        for (String line : new String(s.files.get("accounts.txt"), StandardCharsets.UTF_8).split("\n"))
            if (!line.isBlank() && !line.startsWith("#")) s.accounts.add(line.trim().split("\\s+"));
        for (String name : s.files.keySet())
            if (name.startsWith("series_info/"))
                for (Map.Entry<String, JsonElement> season : JsonParser.parseString(new String(s.files.get(name), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("episodes").entrySet())
                    for (JsonElement e : season.getValue().getAsJsonArray())
                        s.episodeSeconds.put(e.getAsJsonObject().get("id").getAsString(),
                                e.getAsJsonObject().getAsJsonObject("info").get("duration_secs").getAsLong());
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        s.server.start();
        return s;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = args.length > 1 ? start(Integer.parseInt(args[0]), args[1])
                : start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.base());
    }

    private String text(String name) {
        byte[] b = files.get(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8).replace("${base}", base());
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().toString());
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        Matcher m = PORTAL.matcher(path);
        if (path.startsWith("/master/")) {
            boolean ok = path.equals("/master/configuration") && "com.lantarel.series".equals(q.get("app_id"));
            send(ex, ok ? 200 : 404, "application/json", ok ? text("configuration.json") : null);
        } else if (m.matches() && m.group(2) == null) {
            send(ex, 200, "application/json", playerApi(q));
        } else if (m.matches()) {
            String[] account = account(m.group(3), m.group(4));
            String id = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\..*", "");
            Long seconds = m.group(2).equals("live") ? (Long) LIVE_SECONDS : episodeSeconds.get(id);
            if (account != null && account[2].equals("Active") && seconds != null) stream(ex, seconds);
            else send(ex, 404, "text/plain", null);
        } else if (path.startsWith("/images/") && files.containsKey(path.substring(1))) {
            send(ex, 200, "image/png", files.get(path.substring(1)));
        } else if (path.equals("/files/app.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", JUNK);
        } else {
            send(ex, 404, "text/plain", null);
        }
    }

    /** Answers the WAV from its start, or from N for "Range: bytes=N-". */
    private void stream(HttpExchange ex, long seconds) throws IOException {
        long length = WAV_HEADER + seconds * BYTES_A_SECOND, from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only an open-ended range such as bytes=1000- is honoured here; a closed range like
        // bytes=0-99, or a list of ranges, gets the whole file with 200, while a server supporting
        // HTTP ranges would answer 206 with just the bytes asked for.
        if (range != null && range.matches("bytes=\\d+-")) from = Long.parseLong(range.substring(6, range.length() - 1));
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (length - 8)).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 6).putShort((short) 1).putInt(BYTES_A_SECOND).putInt(BYTES_A_SECOND) // A-law, mono
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) (length - WAV_HEADER));
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
        byte[] silence = new byte[BYTES_A_SECOND];
        Arrays.fill(silence, (byte) 0xD5);
        try (OutputStream out = ex.getResponseBody()) {
            if (from < WAV_HEADER) out.write(header.array(), (int) from, (int) (WAV_HEADER - from));
            for (long at = Math.max(from, WAV_HEADER); at < length; at += silence.length)
                out.write(silence, 0, (int) Math.min(silence.length, length - at));
        } catch (IOException closed) {
            // the player stopped reading
        }
    }

    private String[] account(String username, String password) {
        for (String[] a : accounts)
            if (a[0].equals(username) && a[1].equals(password)) return a;
        return null;
    }

    /** The answer of player_api.php; an empty string for a series without info. */
    private String playerApi(Map<String, String> q) {
        String[] a = account(q.get("username"), q.get("password"));
        String action = q.get("action");
        if (a == null) return action == null ? "{\"user_info\":{\"auth\":0}}" : "[]";
        if (action == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long now = System.currentTimeMillis();
            return "{\"user_info\":{\"username\":\"" + a[0] + "\",\"password\":\"" + a[1] + "\",\"message\":\"\",\"auth\":1,"
                    + "\"status\":\"" + a[2] + "\",\"exp_date\":" + (a[3].equals("null") ? "null" : "\"" + a[3] + "\"")
                    + ",\"is_trial\":\"0\",\"active_cons\":\"0\",\"max_connections\":\"1\",\"allowed_output_formats\":[\"ts\"]},"
                    + "\"server_info\":{\"url\":\"127.0.0.1\",\"port\":\"" + server.getAddress().getPort() + "\",\"server_protocol\":\"http\","
                    + "\"timezone\":\"UTC\",\"timestamp_now\":" + now / 1000 + ",\"time_now\":\"" + format.format(new Date(now)) + "\"}}";
        }
        if (!a[2].equals("Active")) return "[]";
        switch (action) {
            case "get_series_categories":
                return text("categories.json");
            case "get_series":
                return text("series.json");
            case "get_series_info":
                String info = text("series_info/" + q.get("series_id") + ".json");
                return info == null ? "" : info;
            default:
                return "[]";
        }
    }

    private void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body == null ? new byte[0]
                : body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
