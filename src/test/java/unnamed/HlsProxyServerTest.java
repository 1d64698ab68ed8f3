/*
 * Runs the HLS proxy against a local HTTP server playing the stream host and checks what reaches
 * each side. The upstream records every path with its Referer header, serves two playlists or
 * fixed segment bytes, and answers /moved/ with a redirect. Before each test the proxy is pointed
 * at the plain playlist, given a Referer header and published through its static instance field;
 * afterwards both servers stop and the static subtitle is cleared. The tests cover playlist
 * rewriting, header forwarding, subtitle serving, resolution after a redirect, and refusal of
 * unlisted or malformed segment URLs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric only because the proxy logs through android.util.Log.
@RunWith(RobolectricTestRunner.class)
public class HlsProxyServerTest {
    /**
     * Returned for every upstream path that isn't a playlist, so segment and key fetches can be
     * compared byte for byte.
     */
    private static final byte[] SEGMENT = {0x47, 1, 2, 3, 4, 5};

    /**
     * Copy-on-write because the upstream handler adds from server threads while the test thread
     * reads the list.
     */
    private final List<String> upstreamRequests = new CopyOnWriteArrayList<>();
    private HttpServer upstream;
    private String upstreamBase;
    private int proxyPort;

    @Before
    public void startUpstreamAndProxy() throws Exception {
        // Port 0 lets the system pick a free port; upstreamBase is then built from the port
        // actually bound.
        upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upstream.createContext("/hls/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            upstreamRequests.add(path + " referer=" + exchange.getRequestHeaders().getFirst("Referer"));
            // Paths ending in keyed.m3u8 get a playlist with a relative key URI, other playlists
            // get one relative segment, and anything else gets SEGMENT.
            byte[] body = path.endsWith("keyed.m3u8")
                    ? "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"k.key\"\n#EXTINF:4,\nseg0.ts".getBytes(StandardCharsets.UTF_8)
                    : path.endsWith(".m3u8")
                    ? "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\nseg0.ts\n#EXT-X-ENDLIST".getBytes(StandardCharsets.UTF_8)
                    : SEGMENT;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        upstream.createContext("/moved/", exchange -> {
            exchange.getResponseHeaders().add("Location", "/hls/keyed.m3u8");
            // A 302 with a relative Location and no body (-1), so the proxy must follow it and
            // resolve entries against /hls/.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        upstream.start();
        upstreamBase = "http://127.0.0.1:" + upstream.getAddress().getPort() + "/hls/";

        HlsProxyServer proxy = new HlsProxyServer();
        proxy.setStreamUrl(upstreamBase + "v.m3u8");
        proxy.setHeaders(Map.of("Referer", "https://embed.example/"));
        proxy.start();
        HlsProxyServer.instance = proxy;
        // Read from the proxy's own socket, because the proxy's port isn't fixed.
        proxyPort = proxy.getServerSocket().getLocalPort();
    }

    @After
    public void stop() {
        AppUtils.stopProxy();
        // subtitleBytes is static, so it is reset here to keep one test's subtitle out of the
        // next.
        HlsProxyServer.subtitleBytes = null;
        upstream.stop(0);
    }

    private HttpURLConnection get(String pathAndQuery) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + proxyPort + pathAndQuery).openConnection();
    }

    private static byte[] body(HttpURLConnection conn) throws Exception {
        // HttpURLConnection throws from getInputStream for status 400 and above, so those bodies
        // come from the error stream.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            return in.readAllBytes();
        }
    }

    private static String segUrl(String url) throws Exception {
        // Builds the proxy's segment address form, the absolute upstream URL URL-encoded into a
        // url query parameter, for both comparison and requests.
        return "/seg?url=" + URLEncoder.encode(url, "UTF-8");
    }

    @Test
    public void servesTheRewrittenPlaylistItsSegmentsWithTheHeadersAndTheSubtitle() throws Exception {
        HttpURLConnection playlist = get("/stream.m3u8");
        String text = new String(body(playlist), StandardCharsets.UTF_8);
        assertEquals("application/vnd.apple.mpegurl", playlist.getContentType());
        // Only the segment line changes: relative seg0.ts becomes a /seg URL holding its absolute
        // upstream address, while the tags pass through.
        assertEquals("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\n" + segUrl(upstreamBase + "seg0.ts") + "\n#EXT-X-ENDLIST", text);

        HttpURLConnection segment = get(segUrl(upstreamBase + "seg0.ts"));
        assertArrayEquals(SEGMENT, body(segment));
        assertEquals("*", segment.getHeaderField("Access-Control-Allow-Origin"));
        // Both upstream fetches carried the configured Referer, the playlist first and the segment
        // second.
        assertEquals(List.of("/hls/v.m3u8 referer=https://embed.example/", "/hls/seg0.ts referer=https://embed.example/"), upstreamRequests);

        HlsProxyServer.subtitleBytes = "WEBVTT\n\n00:00.000 --> 00:01.000\nHi\n".getBytes(StandardCharsets.UTF_8);
        HttpURLConnection subtitle = get("/subtitle.vtt?v=2");
        assertArrayEquals(HlsProxyServer.subtitleBytes, body(subtitle));
        assertEquals("text/vtt", subtitle.getContentType());
    }

    @Test
    public void aRedirectedPlaylistsSegmentsAndKeyResolveAgainstItsFinalAddress() throws Exception {
        HlsProxyServer.instance.setStreamUrl("http://127.0.0.1:" + upstream.getAddress().getPort() + "/moved/v.m3u8");
        String text = new String(body(get("/stream.m3u8")), StandardCharsets.UTF_8);
        // The quoted key URI and the segment both resolve under /hls/, where the redirect landed,
        // not under /moved/.
        assertEquals("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"" + segUrl(upstreamBase + "k.key") + "\"\n#EXTINF:4,\n"
                + segUrl(upstreamBase + "seg0.ts"), text);
        assertArrayEquals(SEGMENT, body(get(segUrl(upstreamBase + "k.key"))));
    }

    @Test
    public void refusesASegmentUrlNoPlaylistIssued() throws Exception {
        // No playlist has been fetched in this test, so this URL was never listed; the proxy
        // answers 500 without contacting upstream.
        HttpURLConnection refused = get(segUrl(upstreamBase + "seg0.ts"));
        assertEquals(500, refused.getResponseCode());
        assertEquals("Not found", new String(body(refused), StandardCharsets.UTF_8));
        assertTrue(upstreamRequests.isEmpty());

        // %zz is not valid percent-encoding and is answered with 400 rather than 500.
        assertEquals(400, get("/seg?url=%zz").getResponseCode());
    }
}
