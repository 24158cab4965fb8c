// Stand-in for the channel's server (not available here), started in-process by the tests and by
// Launch on a free loopback port. It answers the app's API from the files of its data folder, read
// at each request, and keeps hearts and viewers in memory:
//   GET  /api/direct/config            config.json (chaine, type, flux, audio, bandeau)
//   GET  /api/annonces                 annonces.json
//   GET  /api/direct/logos             logos.json, whose debut/fin (ms from the server's start) are
//                                      answered as times of the server's clock, plus maintenant
//   GET  /api/direct/coeurs?video=ID   {"total": n}
//   POST /api/direct/coeurs {video, n} adds n, answers the new total
//   POST /api/direct/presence {id, chaine} records the viewer's beat
//   GET  /api/<file>                   that file of the data folder (images)
// Anything else answers 404.
package channel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelServer {
    private final Path data;
    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final long startedAt = System.currentTimeMillis();
    /** How far the server's clock is ahead of this machine's. */
    public volatile long clockLead;
    public final Map<String, Long> hearts = new ConcurrentHashMap<>();
    /** Each presence beat received, as its JSON body. */
    public final List<JSONObject> beats = new CopyOnWriteArrayList<>();

    public ChannelServer(Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    private long now() {
        return System.currentTimeMillis() + clockLead;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        try {
            if (post) {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (path.equals("/api/direct/coeurs")) {
                    long total = hearts.merge(body.getString("video"), body.getLong("n"), Long::sum);
                    send(exchange, 200, new JSONObject().put("total", total).toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/api/direct/presence")) {
                    beats.add(body);
                    send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 404, new byte[0]);
                }
                return;
            }
            switch (path) {
                case "/api/direct/config":
                    sendFile(exchange, "config.json");
                    return;
                case "/api/annonces":
                    sendFile(exchange, "annonces.json");
                    return;
                case "/api/direct/logos":
                    send(exchange, 200, schedule().getBytes(StandardCharsets.UTF_8));
                    return;
                case "/api/direct/coeurs":
                    String video = exchange.getRequestURI().getQuery().replaceFirst("^video=", "");
                    send(exchange, 200, new JSONObject().put("total", hearts.getOrDefault(video, 0L)).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                default:
                    if (path.startsWith("/api/") && !path.contains("..")) {
                        sendFile(exchange, path.substring("/api/".length()));
                    } else {
                        send(exchange, 404, new byte[0]);
                    }
            }
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** logos.json with its times moved from the server's start onto the server's clock. */
    private String schedule() throws Exception {
        JSONObject schedule = new JSONObject(Files.readString(data.resolve("logos.json")));
        long start = startedAt + clockLead;
        for (String key : new String[] {"segments", "videos"}) {
            JSONArray list = schedule.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                for (String time : new String[] {"debut", "fin"}) {
                    if (item.opt(time) instanceof Number) {
                        item.put(time, start + item.getLong(time));
                    }
                }
            }
        }
        return schedule.put("maintenant", now()).toString();
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        Path file = data.resolve(name);
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
