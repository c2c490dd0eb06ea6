/*
 * Local stand-in for the SDK's outside HTTP servers (test class path only). An HTTP server on 127.0.0.1 at a
 * free port that serves the real files of a folder the caller gives (GET /<path relative to the folder>),
 * and takes one routes class per service (Routes) whose answers are computed from those files.
 */
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalServer implements AutoCloseable {

    /** One service's routes: register adds its handlers with route(). */
    public interface Routes {
        void register(LocalServer server);
    }

    public static final Gson GSON = new Gson();

    private final File root;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "LocalServer");
        t.setDaemon(true);
        return t;
    });

    public LocalServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(executor);
        route("/", ex -> sendFile(ex, file(ex.getRequestURI().getPath())));
        http.start();
    }

    public LocalServer add(Routes routes) {
        routes.register(this);
        return this;
    }

    /** Handles every request whose path starts with prefix (the longest registered prefix wins). */
    public void route(String prefix, HttpHandler handler) {
        http.createContext(prefix, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    public File root() {
        return root;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Full URL of a path on this server, e.g. url("masks/a.zip"). */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The file under the root that a path names, or null when the path leaves the root. */
    public File file(String path) {
        try {
            File f = new File(root, path).getCanonicalFile();
            return f.toPath().startsWith(root.toPath()) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return params;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void sendJson(HttpExchange ex, int status, Object json) throws IOException {
        send(ex, status, "application/json", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** The file with its length, or 404 when it is missing or a folder. */
    public static void sendFile(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(f.toPath());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.getResponseHeaders().set("ETag", md5(f));
        ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
        try (InputStream in = new java.io.FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.transferTo(out);
        }
    }

    /** Hex MD5 of a file's bytes: the checksum and ETag of served files. */
    public static String md5(File f) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        http.stop(0);
        executor.shutdownNow();
    }
}
