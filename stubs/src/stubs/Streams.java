package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host that the embed pages' players stream from (cdn.example): the same silent
 * media as media.example under `/media/...` (Media.java), and a WebVTT subtitle `/subs/NAME.vtt`
 * whose one cue is the file's name. It keeps the headers of the last request for each path, so a
 * test can read what the player sent, and a test can hold its media segments back (a stream that
 * stays buffering).
 */
public final class Streams {
    static final String HOST = "cdn.example";
    private static final Pattern SUBTITLE = Pattern.compile("/subs/([\\w-]+)\\.vtt");
    private static final Map<String, Headers> received = new ConcurrentHashMap<>();
    private static volatile CountDownLatch held = new CountDownLatch(0);

    private Streams() {
    }

    /** The reply to a GET on this host; the request's headers are kept under its path. */
    static Tmdb.Reply reply(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        received.put(path, exchange.getRequestHeaders());
        Matcher m = SUBTITLE.matcher(path);
        if (m.matches()) {
            String vtt = "WEBVTT\n\n00:00:00.000 --> 01:00:00.000\n" + m.group(1).replace('_', ' ') + "\n";
            return new Tmdb.Reply(200, "text/vtt", vtt.getBytes(StandardCharsets.UTF_8));
        }
        if (path.endsWith(".mp3")) {
            try {
                held.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Tmdb.Reply media = Media.reply(path, exchange.getRequestURI().getRawQuery());
        return media != null ? media
                : new Tmdb.Reply(404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** Whether media segments wait (up to a minute) until they are let go again. */
    public static void setSegmentsHeld(boolean hold) {
        if (hold) {
            held = new CountDownLatch(1);
        } else {
            held.countDown();
        }
    }

    /** The header [name] of the last request for [path], or null when there was none. */
    public static String header(String path, String name) {
        Headers headers = received.get(path);
        return headers == null ? null : headers.getFirst(name);
    }
}
