// Stand-in for the ad and report servers: answers the SDKs' paths from one JSON input, keeps and prints what it receives.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/** Runs in-process on 127.0.0.1 at a port the OS picks. Input: {"policy":{...},"cfg":{...},"behavior":{...}}. */
public class StandInServer {
    private final JsonObject input;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, List<String>> received = new HashMap<>();
    private final Map<String, Long> firstSeen = new HashMap<>();

    private StandInServer(String inputJson) throws IOException {
        input = JsonParser.parseString(inputJson).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StandInServer start(String inputJson) {
        try {
            return new StandInServer(inputJson);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text of stubs/sample-input.json, read from the working directory (the repo root). */
    public static String sampleInput() {
        try {
            return new String(Files.readAllBytes(Paths.get("stubs", "sample-input.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Bodies (POST) or query strings (GET) received on that path, in order. */
    public List<String> received(String path) {
        synchronized (received) {
            List<String> list = received.get(path);
            return list == null ? new ArrayList<String>() : new ArrayList<>(list);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String got = "POST".equals(ex.getRequestMethod()) ? body : (query == null ? "" : query);
        synchronized (received) {
            List<String> list = received.get(path);
            if (list == null) {
                list = new ArrayList<>();
                received.put(path, list);
            }
            list.add(got);
        }
        System.out.println("[standin] " + ex.getRequestMethod() + " " + path + " " + got);

        switch (path) {
            case "/adsdk/api/control/v3/ads":
                reply(ex, 200, "{\"code\":1,\"data\":\"" + gzipBase64(String.valueOf(input.get("policy"))) + "\"}");
                break;
            case "/adsdk/api/control/cfg":
                reply(ex, 200, "{\"code\":1,\"data\":{\"params\":" + input.get("cfg") + "}}");
                break;
            case "/adsdk/api/app/core/behavioral/config":
                reply(ex, 200, "{\"code\":1,\"data\":" + input.get("behavior") + "}");
                break;
            case "/adsdk/api/device/deviceInfo":
                reply(ex, 200, "{\"code\":1,\"data\":{\"activeDate\":" + activeDate(deviceId(body)) + "}}");
                break;
            case "/sdkdata/api/action/post":
            case "/adsdk/api/crash/post":
                reply(ex, 200, "{\"code\":1}");
                break;
            case "/download":
                download(ex, Long.parseLong(param(query, "bytes")));
                break;
            default:
                reply(ex, 404, "{\"code\":0,\"msg\":\"no such path\"}");
        }
    }

    private long activeDate(String deviceId) {
        synchronized (firstSeen) {
            Long first = firstSeen.get(deviceId);
            if (first == null) {
                first = System.currentTimeMillis();
                firstSeen.put(deviceId, first);
            }
            return first;
        }
    }

    /** The report SDK sends deviceId in a JSON body. */
    private static String deviceId(String body) {
        JsonElement id = JsonParser.parseString(body).getAsJsonObject().get("deviceId");
        return id == null || id.isJsonNull() ? "" : id.getAsString();
    }

    private static String param(String form, String name) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String gzipBase64(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static void download(HttpExchange ex, long n) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, n > 0 ? n : -1);
        byte[] chunk = new byte[8192];
        try (OutputStream out = ex.getResponseBody()) {
            for (long left = n; left > 0; left -= chunk.length) {
                out.write(chunk, 0, (int) Math.min(left, chunk.length));
            }
        }
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
