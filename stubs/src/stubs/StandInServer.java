/*
 * Answers the app's outside hosts from one local HTTPS server. Each request is routed by its Host
 * header (port stripped) and path, either to the JSON loaded from stubs/data or to the Media,
 * Streams, Subtitles and Tmdb helpers. Tests flip the volatile switches between calls to make a
 * service answer 503.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers the app calls (README): one HTTPS server on 127.0.0.1:443 that
 * answers for the hosts in stubs/hosts, by the request's Host header, from the data in stubs/data.
 * Its key is made by stubs/make-keys.sh.
 */
public final class StandInServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static HttpsServer server;
    private static volatile String config;
    private static volatile boolean tmdbUp = true;
    private static volatile String update;
    private static volatile boolean bugReportsTaken = true;
    /** The bug reports received, as posted. */
    public static final java.util.List<String> bugReports = new java.util.concurrent.CopyOnWriteArrayList<>();

    private StandInServer() {
    }

    /** Starts the server once per JVM, with the config of stubs/data/config.json. */
    public static synchronized void start() throws Exception {
        // Every call resets the switches and reloads both data files, even when the server already
        // runs, so each test starts with every service answering.
        tmdbUp = true;
        bugReportsTaken = true;
        bugReports.clear();
        Subtitles.setDownloadsUp(true);
        config = new String(Files.readAllBytes(Paths.get("stubs/data/config.json")), StandardCharsets.UTF_8);
        update = new String(Files.readAllBytes(Paths.get("stubs/data/update.json")), StandardCharsets.UTF_8);
        if (server != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stubs/server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** The remote config that updates.example serves; null makes the config request fail. */
    public static void setConfig(String json) {
        config = json;
    }

    /** What updates.example/api/update answers (stubs/data/update.json at start); null makes it fail. */
    public static void setUpdate(String json) {
        update = json;
    }

    /** Whether updates.example/api/bug-report takes reports; when it does not, each post gets a 503. */
    public static void setBugReportsTaken(boolean taken) {
        bugReportsTaken = taken;
    }

    /** Whether api.themoviedb.org answers; when it does not, each request gets a 503. */
    public static void setTmdbUp(boolean up) {
        tmdbUp = up;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // One socket serves every name, so the Host header alone picks which service answers.
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Tmdb.Reply media;
        if (host.equals("updates.example") && path.equals("/api/config")) {
            String json = config;
            if (json == null) {
                reply(exchange, 503, "text/plain", "config unavailable");
            } else {
                reply(exchange, 200, "application/json", json);
            }
        } else if (host.equals("updates.example") && path.equals("/api/update")) {
            String json = update;
            if (json == null) {
                reply(exchange, 503, "text/plain", "update check unavailable");
            } else {
                reply(exchange, 200, "application/json", json);
            }
        } else if (host.equals("updates.example") && path.equals("/api/bug-report")
                && exchange.getRequestMethod().equals("POST")) {
            if (bugReportsTaken) {
                bugReports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply(exchange, 200, "application/json", "{\"received\": true}");
            } else {
                reply(exchange, 503, "text/plain", "bug reports unavailable");
            }
        } else if (host.equals("updates.example") && path.startsWith("/download/") && path.endsWith(".apk")) {
            // Not a real package: bytes that name the file asked for.
            reply(exchange, 200, "application/vnd.android.package-archive", "stand-in package " + path.substring(10));
        } else if (host.equals("api.themoviedb.org") && !tmdbUp) {
            reply(exchange, 503, "text/plain", "catalogue unavailable");
        } else if (host.equals(Media.HOST) && (media = Media.reply(path, exchange.getRequestURI().getRawQuery())) != null) {
            reply(exchange, media.status(), media.type(), media.body());
        } else if (host.equals(Streams.HOST)) {
            Tmdb.Reply stream = Streams.reply(exchange);
            reply(exchange, stream.status(), stream.type(), stream.body());
        } else if (Subtitles.answers(host)) {
            Tmdb.Reply subtitles = Subtitles.reply(host, exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery());
            reply(exchange, subtitles.status(), subtitles.type(), subtitles.body());
        } else if (Tmdb.answers(host)) {
            Tmdb.Reply answer = Tmdb.reply(host, path, exchange.getRequestURI().getRawQuery());
            reply(exchange, answer.status(), answer.type(), answer.body());
        } else {
            reply(exchange, 404, "text/plain", "no such page: " + host + path);
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
