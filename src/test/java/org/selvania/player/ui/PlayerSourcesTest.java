package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.selvania.player.ui.Waits.waitUntil;
import static org.selvania.player.ui.Waits.waitUntilPlayedPast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.selvania.player.R;
import stubs.StandInServer;
import stubs.Streams;
import stubs.Subtitles;
import unnamed.StreamSource;
import unnamed.VidCoreJsBridge;

/** The player's stream sources: the embed pages' clients are driven as a WebView would call them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSourcesTest {
    /**
     * Base intent URI with no IMDb id or preferred server; tests append extra query parameters
     * that begin with "&", such as "&imdb_id=…" or "&pref_server=…".
     */
    private static final String FILM = "hdoaz://player?title=Ironvale%20Run&year=2026&type=movie&tmdb_id=101";

    @Before
    public void startStandIn() throws Exception {
        // Runs before every test, ahead of opening any activity, so the player's stream and
        // subtitle fetches have a server to reach.
        StandInServer.start();
    }

    /** Opens the player for the film (with [extra] query parameters) and waits for its first page. */
    private static PlayerActivity open(String extra) throws InterruptedException {
        // setup() drives the activity through create, start and resume. The WebView is then polled
        // for, so page() and loaded() never see a null view right after opening.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(FILM + extra))).setup().get();
        waitUntil(() -> activity.webView != null);
        return activity;
    }

    private static WebViewClient page(PlayerActivity activity) {
        // The ShadowWebView records the client the activity installed; tests call that client's
        // callbacks instead of loading real pages.
        return shadowOf(activity.webView).getWebViewClient();
    }

    private static String loaded(PlayerActivity activity) {
        // Gives null while no WebView exists, so polling loops may call it at any moment;
        // otherwise gives the last URL handed to loadUrl.
        return activity.webView == null ? null : shadowOf(activity.webView).getLastLoadedUrl();
    }

    /**
     * A minimal request: always GET, never a redirect or a user gesture. mainFrame is what tells
     * the activity whether an error hit the page itself or only one of its resources.
     * Package-private so PlayerSubtitlesTest can reuse it.
     */
    static WebResourceRequest request(String url, Map<String, String> headers, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return headers;
            }
        };
    }

    /** The headers that a page at [origin] sends with its player's requests. */
    private static Map<String, String> sentBy(PlayerActivity activity, String origin) {
        // Referer ends with "/" and Origin does not, which is the same shape the eachSources test
        // expects the activity to build from a source's origin. The User-Agent is read from the
        // WebView's own settings, so it matches whatever the activity configured.
        return Map.of("Referer", origin + "/", "Origin", origin,
                "User-Agent", activity.webView.getSettings().getUserAgentString());
    }

    /** The page's player requests [url] with [headers]. */
    private static void sniff(PlayerActivity activity, WebViewClient client, String url, Map<String, String> headers) {
        // The intercepted response is ignored; only the activity noticing the URL matters. idle()
        // then runs whatever that notice posted to the main thread.
        client.shouldInterceptRequest(activity.webView, request(url, headers, false));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The current page's renderer goes away. */
    private static void renderGone(PlayerActivity activity) {
        // Reports a crashed renderer; the timeout test expects each such report to move the
        // activity to the next source.
        page(activity).onRenderProcessGone(activity.webView, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void loadError(PlayerActivity activity, String url, boolean mainFrame) {
        // A host-lookup failure. With mainFrame false it stands for a failed subresource, with
        // true for the page itself.
        page(activity).onReceivedError(activity.webView, request(url, Map.of(), mainFrame), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The labels of the dialog's list. */
    static List<String> items(ListView list) {
        List<String> labels = new ArrayList<>();
        // Each adapter item's toString() is the label the dialog shows, including any status
        // suffix or tick.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(list.getAdapter().getItem(i).toString());
        }
        return labels;
    }

    static void pick(ListView list, int position) {
        // performItemClick needs a row view, so getView builds one with no recycled view; the
        // position doubles as the id. Idling lets the picker's listener finish loading the chosen
        // page.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStreamSniffedOnTheFirstPagePlaysWithItsHeaders() throws InterruptedException {
        PlayerActivity activity = open("&imdb_id=tt9800101");
        // With no preferred server, VidLink comes first and its page is addressed by the TMDB id
        // even though an IMDb id is given.
        assertEquals("https://vidlink.pro/movie/101?autoplay=true", loaded(activity));
        Map<String, String> sent = sentBy(activity, "https://vidlink.pro");
        WebViewClient client = page(activity);
        sniff(activity, client, "https://cdn.example/media/ironvale.m3u8?seconds=30", sent);
        // The page's later requests (another playlist) are not taken.
        sniff(activity, client, "https://cdn.example/media/ironvale-backup.m3u8", sent);
        // Waits until playback passes 500 ms, so the playlist and at least its first segment have
        // been fetched before their headers are checked.
        waitUntilPlayedPast(activity, 500);

        assertEquals("https://cdn.example/media/ironvale.m3u8?seconds=30",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Both the playlist and a segment must carry every page header, which shows the headers go
        // with each player request and not just the first one.
        for (String path : List.of("/media/ironvale.m3u8", "/media/ironvale/seg0.mp3")) {
            for (Map.Entry<String, String> header : sent.entrySet()) {
                assertEquals(header.getValue(), Streams.header(path, header.getKey()));
            }
        }
        // The taken URL is recorded on source 0, and the status overlay is hidden once playback
        // runs.
        StreamSource first = activity.sources.get(0);
        assertEquals("VidLink", first.name);
        assertEquals("https://cdn.example/media/ironvale.m3u8?seconds=30", first.url);
        assertEquals(View.GONE, activity.binding.statusOverlay.getVisibility());
    }

    @Test
    public void aSniffedSubtitleJoinsTheSourcesTracks() throws InterruptedException {
        // No online subtitle is auto-loaded to take the English track's place.
        Subtitles.setDownloadsUp(false);
        PlayerActivity activity = open("");
        Map<String, String> sent = sentBy(activity, "https://vidlink.pro");
        WebViewClient client = page(activity);
        // A subtitle sniffed before any stream is kept on the current source; the test expects
        // language "en" for this "_eng" file.
        sniff(activity, client, "https://cdn.example/subs/ironvale_eng.vtt", sent);
        assertEquals(1, activity.sources.get(0).subtitles.size());
        assertEquals("en", activity.sources.get(0).subtitles.get(0).language);
        assertEquals("https://cdn.example/subs/ironvale_eng.vtt", activity.sources.get(0).subtitles.get(0).url);

        sniff(activity, client, "https://cdn.example/media/subtitled.m3u8?seconds=30", sent);
        // True once the player exposes a text group whose first format is English. It checks for a
        // null player first, because the player may not exist yet while the stream is being taken.
        BooleanSupplier englishText = () -> {
            if (activity.player == null) return false;
            for (Tracks.Group group : activity.player.getCurrentTracks().getGroups()) {
                if (group.getType() == C.TRACK_TYPE_TEXT && "en".equals(group.getTrackFormat(0).language)) return true;
            }
            return false;
        };
        waitUntil(englishText);
        // The player fetches a side-loaded subtitle once its track is chosen.
        waitUntil(() -> "https://vidlink.pro/".equals(Streams.header("/subs/ironvale_eng.vtt", "Referer")));

        // A subtitle the page asks for once the stream is taken joins the stream that plays.
        sniff(activity, client, "https://cdn.example/subs/ironvale_spa.vtt", sent);
        assertEquals(2, activity.sources.get(0).subtitles.size());
        // Index 1 is the Spanish file, added after the English one on the media that is already
        // playing.
        assertEquals("es", activity.currentMedia.subtitles.get(1).language);
    }

    @Test
    public void thePickerListsTheServersAndSwitchesKeepingThePosition() throws InterruptedException {
        PlayerActivity activity = open("&imdb_id=tt9800101");
        // While a page is loading, this button opens the server picker.
        activity.binding.loadingServerButton.performClick();
        ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The "ready to load" suffix marks sources not playing, and " ✓" marks the current one.
        // VidLink is both current and not yet playing, so it carries the suffix and the tick.
        String ready = " (" + activity.getString(R.string.ready_to_load) + ")";
        assertEquals(List.of("VidLink" + ready + " ✓", "VidNest" + ready, "VidCore" + ready, "VidKing" + ready,
                "Videasy" + ready, "Cineby" + ready), items(picker));

        // Index 2 is VidCore, whose page is addressed by the IMDb id with "autoPlay=true".
        pick(picker, 2);
        assertEquals("https://vidcore.net/movie/tt9800101?autoPlay=true", loaded(activity));
        assertTrue(activity.binding.statusText.getText().toString().contains("VidCore"));

        // VidCore's page script reports its stream through the page bridge.
        VidCoreJsBridge bridge = (VidCoreJsBridge) shadowOf(activity.webView).getJavascriptInterface("VidCoreBridge");
        // VidCore hands its stream over through the page bridge instead of through a sniffed
        // request; idle() runs what the report posted.
        bridge.report("https://cdn.example/media/vidcore.m3u8?seconds=60");
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> activity.player != null && activity.player.getPlaybackState() == Player.STATE_READY
                && activity.player.getCurrentMediaItem().localConfiguration.uri.toString().contains("vidcore"));
        // Sets a 20 s position that the later server switch must keep.
        activity.player.seekTo(20_000);
        waitUntilPlayedPast(activity, 20_000);

        // While playing, the picker opens from the options menu.
        activity.binding.moreButton.performClick();
        // Item 0 of the options menu opens the server picker, which then becomes the latest
        // dialog.
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The playing source shows only the tick, with no "ready to load" suffix.
        assertEquals(List.of("VidLink" + ready, "VidNest" + ready, "VidCore ✓", "VidKing" + ready,
                "Videasy" + ready, "Cineby" + ready), items(picker));
        pick(picker, 3);
        assertEquals("https://www.vidking.net/embed/movie/101?autoPlay=true", loaded(activity));
        sniff(activity, page(activity), "https://cdn.example/media/vidking.m3u8?seconds=60",
                sentBy(activity, "https://www.vidking.net"));
        waitUntil(() -> activity.player != null && activity.player.getPlaybackState() == Player.STATE_READY);
        assertEquals("https://cdn.example/media/vidking.m3u8?seconds=60",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // A position of at least 20 000 ms on the VidKing stream shows the switch resumed where
        // VidCore was.
        assertTrue(activity.player.getCurrentPosition() >= 20_000);
    }

    @Test
    public void aSourceThatTimesOutOrFailsMovesOnUntilNoneIsLeftAndRetryStartsAgain() throws InterruptedException {
        // pref_server puts VidKing first; the retry at the end expects index 0 to be VidKing
        // again.
        PlayerActivity activity = open("&pref_server=VidKing");
        assertEquals("https://www.vidking.net/embed/movie/101?autoPlay=true", loaded(activity));
        // VidKing's page gives nothing for 20 s.
        for (int i = 0; i < 60 && !"https://vidlink.pro/movie/101?autoplay=true".equals(loaded(activity)); i++) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("https://vidlink.pro/movie/101?autoplay=true", loaded(activity));
        assertEquals(activity.getString(R.string.status_stream_failed_fmt, "VidKing"),
                activity.binding.statusText.getText().toString());

        // The timeout left the activity on index 1, so each renderer crash from here must advance
        // exactly one index, up to the last source.
        for (int next = 2; next < activity.sources.size(); next++) {
            String before = loaded(activity);
            renderGone(activity);
            assertNotEquals(before, loaded(activity));
            assertEquals(next, activity.currentSourceIndex);
        }
        // A crash on the last source leaves nothing to try: the error state shows its server
        // button and hides the loading one.
        renderGone(activity);
        assertEquals(activity.getString(R.string.no_streams_found), activity.binding.statusText.getText().toString());
        assertEquals(View.VISIBLE, activity.binding.errorServerButton.getVisibility());
        assertFalse(activity.binding.loadingServerButton.isShown());

        // Retry starts over at index 0, which is the preferred VidKing page again.
        activity.binding.retryButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.currentSourceIndex);
        assertEquals("https://www.vidking.net/embed/movie/101?autoPlay=true", loaded(activity));
        assertTrue(activity.binding.statusText.getText().toString().contains("VidKing"));
    }

    @Test
    public void theServersLabelCountsTheServers() throws InterruptedException {
        PlayerActivity activity = open("&imdb_id=tt9800101");
        // Nine sources, but the label is formatted with 6, the six servers the picker lists, so it
        // does not count sources.
        assertEquals(9, activity.sources.size());
        assertEquals(View.VISIBLE, activity.binding.serversLabel.getVisibility());
        assertEquals(activity.getString(R.string.servers_label, 6), activity.binding.serversLabel.getText().toString());
    }

    @Test
    public void eachSourcesPageHandsOverItsStreamWithThatSourcesHeaders() throws InterruptedException {
        // Name, page, the stream's Referer origin, and the Cookie it carries: the page sniffers
        // send the page's cookies, the script-bridge pages none.
        String[][] sources = {
            {"VidNest", "https://vidnest.fun/movie/101-ironvale-run", "https://vidnest.fun", null},
            {"VidCore", "https://vidcore.net/movie/101?autoPlay=true", "https://vidcore.net", null},
            {"VidKing", "https://www.vidking.net/embed/movie/101?autoPlay=true", "https://www.vidking.net", "session=VidKing"},
            {"Videasy", "https://player.videasy.net/movie/101", "https://player.videasy.net", "session=Videasy"},
            {"Cineby", "https://www.cineby.at/movie/101?play=true", "https://www.cineby.at", "session=Cineby"},
        };
        // Each row opens a fresh activity with that server preferred, so its page is the first one
        // loaded.
        for (String[] source : sources) {
            PlayerActivity activity = open("&pref_server=" + source[0]);
            assertEquals(source[1], loaded(activity));
            // The cookie is set after the page loads and before the stream is sniffed, so the
            // activity must read cookies when it takes the stream.
            CookieManager.getInstance().setCookie(source[1], "session=" + source[0]);
            String stream = "https://cdn.example/media/" + source[0].toLowerCase() + ".m3u8";
            // No request headers are passed, so Referer, Origin and Cookie can only come from the
            // source itself.
            sniff(activity, page(activity), stream, Map.of());
            StreamSource taken = activity.currentMedia;
            assertEquals(source[0], stream, taken.url);
            assertEquals(source[0], source[0], taken.name);
            assertEquals(source[0], source[2] + "/", taken.headers.get("Referer"));
            assertEquals(source[0], source[2], taken.headers.get("Origin"));
            assertTrue(source[0], taken.headers.containsKey("User-Agent"));
            // A null expectation means the bridge sources must send no Cookie header at all.
            assertEquals(source[0], source[3], taken.headers.get("Cookie"));
        }
    }

    @Test
    public void aFailedPageOrStreamMovesToTheNextSourceUnlessAutoplayIsOff() throws InterruptedException {
        PlayerActivity activity = open("");
        // A failed image or script of the page changes nothing; the page itself failing does.
        loadError(activity, "https://vidlink.pro/poster.jpg", false);
        assertEquals(0, activity.currentSourceIndex);
        loadError(activity, "https://vidlink.pro/movie/101?autoplay=true", true);
        assertEquals(1, activity.currentSourceIndex);
        assertEquals("https://vidnest.fun/movie/101-ironvale-run", loaded(activity));

        // A stream that the player cannot load moves on too.
        sniff(activity, page(activity), "https://cdn.example/media/missing/gone.m3u8", Map.of());
        waitUntil(() -> activity.currentSourceIndex == 2);
        // Index 2 loads a vidnest.fun page again, at a different URL from index 1's.
        assertEquals("https://vidnest.fun/movie/101", loaded(activity));

        // So does a stream that is still buffering after 15 s.
        Streams.setSegmentsHeld(true);
        try {
            sniff(activity, page(activity), "https://cdn.example/media/stalled.m3u8", Map.of());
            waitUntil(() -> activity.player != null && activity.player.getPlaybackState() == Player.STATE_BUFFERING
                    && activity.player.getCurrentMediaItem().localConfiguration.uri.toString().contains("stalled"));
            // 14 s of Looper time is short of the 15 s limit, so the index stays 2; 2 s more
            // brings it to 16 s, past the limit, and it moves to 3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
            assertEquals(2, activity.currentSourceIndex);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(3, activity.currentSourceIndex);
            assertEquals("https://vidcore.net/movie/101?autoPlay=true", loaded(activity));
        } finally {
            Streams.setSegmentsHeld(false);
        }

        // commit() writes synchronously, so the next main-frame error already sees autoplay_next
        // off: it stays on index 3 and reports no streams.
        RuntimeEnvironment.getApplication().getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("autoplay_next", false).commit();
        loadError(activity, "https://vidcore.net/movie/101?autoPlay=true", true);
        assertEquals(3, activity.currentSourceIndex);
        assertEquals(activity.getString(R.string.no_streams_found), activity.binding.statusText.getText().toString());
    }
}
