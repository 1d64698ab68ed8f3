package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.media3.common.Player;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.selvania.player.cast.CastKeepAliveService;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerCastTest {
    /**
     * Deep link of the catalogue show; playEpisode appends the season, episode and poster to it.
     */
    private static final String SHOW = "hdoaz://player?title=Harbor%20Lights%20Precinct&type=tv&imdb_id=tt9700201&tmdb_id=201";
    private static final String POSTER = "https://image.tmdb.org/t/p/w500/harbor.jpg";
    // A playlist whose address also names an mp4, as packaging hosts' do.
    private static final String STREAM = "https://media.example/media/episode.m3u8?seconds=120&file=episode.mp4";

    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
    }

    /**
     * Opens S1E1 of a show as the detail screen does, lets its first source's page request a stand-in
     * stream, and waits until it plays with its subtitles loaded.
     */
    private static PlayerActivity playEpisode() throws InterruptedException {
        // The poster URL goes through Uri.encode so its colon, slashes and dots stay inside the
        // single poster query value.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(SHOW + "&season=1&episode=1&poster=" + Uri.encode(POSTER)))).setup().get();
        // The source page's WebView is created after setup returns, so the test waits for it
        // before reaching its client.
        Waits.waitUntil(() -> activity.webView != null);
        WebView page = activity.webView;
        // Calling the client's interceptor directly stands for the source page requesting STREAM,
        // which is how the activity learns of the stream.
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, PlayerSourcesTest.request(STREAM, Map.of(), false));
        // Waiting past one second of playback makes sure the cast load starts from a position
        // above 1000 ms, which castsThePlayingStreamThroughTheProxy checks.
        Waits.waitUntil(() -> activity.player != null && activity.player.getCurrentPosition() > 1000
                && activity.hasActiveSubtitles());
        return activity;
    }

    private static RemoteMediaClient castTo(PlayerActivity activity, String device) throws InterruptedException {
        CastSession session = CastContext.connectDevice(activity, device);
        RemoteMediaClient client = session.getRemoteMediaClient();
        // Returns only once the receiver holds a load request and reports playing, so callers can
        // read the request at once.
        Waits.waitUntil(() -> client.getLoadRequest() != null && client.isPlaying());
        return client;
    }

    private static String fetch(String url) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the string's length equals the byte count of
        // the response.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void castsThePlayingStreamThroughTheProxy() throws Exception {
        PlayerActivity activity = playEpisode();
        RemoteMediaClient client = castTo(activity, "Living Room TV");

        // While casting, the overlay panel shows the device name and the local player is paused.
        assertEquals(View.VISIBLE, activity.binding.overlayPanel.getVisibility());
        assertEquals("Living Room TV", activity.binding.subtitleText.getText().toString());
        assertFalse(activity.player.getPlayWhenReady());
        MediaInfo media = client.getLoadRequest().getMediaInfo();
        // The receiver gets the loopback proxy's stream.m3u8 on any port, not STREAM's own
        // address.
        assertTrue(media.getContentId().matches("http://127\\.0\\.0\\.1:\\d+/stream\\.m3u8"));
        MediaMetadata metadata = media.getMetadata();
        assertEquals(MediaMetadata.MEDIA_TYPE_TV_SHOW, metadata.getMediaType());
        assertEquals("Harbor Lights Precinct", metadata.getString(MediaMetadata.KEY_TITLE));
        assertEquals(1, metadata.getInt(MediaMetadata.KEY_SEASON_NUMBER));
        assertEquals(1, metadata.getInt(MediaMetadata.KEY_EPISODE_NUMBER));
        assertTrue(client.getLoadRequest().getCurrentTime() > 1000);
        assertEquals(POSTER, metadata.getImages().get(0).getUrl().toString());
        MediaTrack subtitle = media.getMediaTracks().get(0);
        assertEquals("text/vtt", subtitle.getContentType());
        // The subtitle track's URL is fetched like the receiver would, and it must return a WebVTT
        // body.
        assertTrue(fetch(subtitle.getContentId()).startsWith("WEBVTT"));
        // The cast title gains the "S1E1" suffix and may be filled in after the load, so the test
        // waits for it.
        Waits.waitUntil(() -> activity.binding.castTitleText.getText().toString().equals("Harbor Lights Precinct S1E1"));

        // The receiver fetches the proxy: the playlist points at the proxy's segments, which come from the stand-in.
        String playlist = fetch(media.getContentId());
        assertTrue(playlist.startsWith("#EXTM3U"));
        // The first line that is neither a tag nor blank is the playlist's first segment URI.
        String segment = null;
        for (String line : playlist.split("\n")) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                segment = line;
                break;
            }
        }
        assertTrue(segment.startsWith("/seg?url="));
        assertTrue(fetch(new URL(new URL(media.getContentId()), segment).toString()).length() > 100);
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void castControlsChangeTheReceiverAndTheProgressFollowsIt() throws Exception {
        PlayerActivity activity = playEpisode();
        RemoteMediaClient client = castTo(activity, "Den");
        CastSession session = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
        // The panel's last controls stand on a narrow phone's screen.
        int[] at = new int[2];
        for (View control : new View[] {activity.binding.settingsButton, activity.binding.closeButton}) {
            control.getLocationOnScreen(at);
            // A control fits when its left x plus its width is at most the root view's width.
            assertTrue(control.getWidth() > 0 && at[0] + control.getWidth() <= control.getRootView().getWidth());
        }

        activity.binding.muteButton.performClick();
        assertTrue(session.isMute());
        activity.binding.pauseButton.performClick();
        assertFalse(client.isPlaying());

        // Paused, the receiver's position stands still; a double tap on the right moves it 10 s on.
        client.reportStreamDuration(120_000);
        long before = client.getApproximateStreamPosition();
        doubleTap(activity, 0.9f);
        // With the receiver paused its position does not advance, so the 10 s skip can be compared
        // exactly.
        assertEquals(before + 10_000, client.getApproximateStreamPosition());
        Waits.waitUntil(() -> activity.binding.positionText.getText().toString()
                .equals(PlayerActivity.formatTime(before + 10_000)));
        assertEquals(PlayerActivity.formatTime(120_000), activity.binding.durationText.getText().toString());

        // The same button toggles, so a second click resumes the receiver.
        activity.binding.pauseButton.performClick();
        assertTrue(client.isPlaying());
        activity.binding.stopButton.performClick();
        assertFalse(client.isPlaying());
    }

    @Test
    public void endingTheSessionResumesLocallyAtTheCastPosition() throws Exception {
        PlayerActivity activity = playEpisode();
        RemoteMediaClient client = castTo(activity, "Den");
        client.reportStreamDuration(120_000);
        doubleTap(activity, 0.9f);
        // The cast position must pass 20 s before the session ends, so the resume check compares
        // against a position well past the start.
        Waits.waitUntil(() -> activity.getCastPositionMs() > 20_000);
        long castPosition = activity.getCastPositionMs();
        Application app = RuntimeEnvironment.getApplication();
        // Casting started CastKeepAliveService.
        assertEquals(CastKeepAliveService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());

        // Ends the session with the receiver told to stop, as a user disconnecting would.
        CastContext.getSharedInstance(activity).getSessionManager().endCurrentSession(true);
        Waits.waitUntil(() -> !activity.isCasting());
        assertEquals(View.GONE, activity.binding.overlayPanel.getVisibility());
        assertTrue(activity.player.getPlayWhenReady());
        // Local playback resumes at or after the receiver's last position, and the keep-alive
        // service is stopped.
        assertTrue(activity.player.getCurrentPosition() >= castPosition);
        assertEquals(CastKeepAliveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withNoDeviceNothingIsCastAndLocalPlaybackGoesOn() throws Exception {
        PlayerActivity activity = playEpisode();
        // No device is connected, so the cast button opens no session.
        activity.binding.castButton.performClick();
        assertNull(CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession());
        assertFalse(activity.isCasting());
        long position = activity.player.getCurrentPosition();
        // Local playback must still advance at least one second after the click.
        Waits.waitUntil(() -> activity.player.getCurrentPosition() > position + 1000);
        assertEquals(Player.STATE_READY, activity.player.getPlaybackState());
        assertTrue(activity.binding.overlayPanel.getVisibility() != View.VISIBLE);
    }

    /** Two quick taps at [fraction] of the video's width, as a finger would. */
    private static void doubleTap(PlayerActivity activity, float fraction) {
        View video = activity.binding.playerView;
        float x = video.getWidth() * fraction;
        float y = video.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs 100 ms apart, each up 50 ms after its down, fit inside a double-tap
        // window.
        for (long at : new long[] {t, t + 100}) {
            video.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            video.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }
}
