package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.media3.common.Player;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.selvania.player.cast.CastKeepAliveService;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerCastTest {
    private static final String STREAM = "https://media.example/media/episode.m3u8?seconds=120";

    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
    }

    /** Plays S1E2 of a show from the stand-in, as an app that hands its stream over would start it. */
    private static PlayerActivity playEpisode() throws InterruptedException {
        Bundle info = new Bundle();
        info.putString("title", "Harbor Lights");
        info.putString("type", "tv");
        info.putDouble("tmdb_id", 201);
        info.putDouble("season", 1);
        info.putDouble("episode", 2);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STREAM)).putExtra("info", info);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Waits.waitUntil(() -> activity.player != null && activity.player.getCurrentPosition() > 1000);
        return activity;
    }

    private static RemoteMediaClient castTo(PlayerActivity activity, String device) throws InterruptedException {
        CastSession session = CastContext.connectDevice(activity, device);
        RemoteMediaClient client = session.getRemoteMediaClient();
        Waits.waitUntil(() -> client.getLoadRequest() != null && client.isPlaying());
        return client;
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void castsThePlayingStreamThroughTheProxy() throws Exception {
        PlayerActivity activity = playEpisode();
        RemoteMediaClient client = castTo(activity, "Living Room TV");

        assertEquals(View.VISIBLE, activity.binding.overlayPanel.getVisibility());
        assertEquals("Living Room TV", activity.binding.subtitleText.getText().toString());
        assertFalse(activity.player.getPlayWhenReady());
        MediaInfo media = client.getLoadRequest().getMediaInfo();
        assertTrue(media.getContentId().matches("http://127\\.0\\.0\\.1:\\d+/stream\\.m3u8"));
        MediaMetadata metadata = media.getMetadata();
        assertEquals(MediaMetadata.MEDIA_TYPE_TV_SHOW, metadata.getMediaType());
        assertEquals("Harbor Lights", metadata.getString(MediaMetadata.KEY_TITLE));
        assertEquals(1, metadata.getInt(MediaMetadata.KEY_SEASON_NUMBER));
        assertEquals(2, metadata.getInt(MediaMetadata.KEY_EPISODE_NUMBER));
        assertTrue(client.getLoadRequest().getCurrentTime() > 1000);
        Waits.waitUntil(() -> activity.binding.castTitleText.getText().toString().equals("Harbor Lights S1E2"));

        // The receiver fetches the proxy: the playlist points at the proxy's segments, which come from the stand-in.
        String playlist = fetch(media.getContentId());
        assertTrue(playlist.startsWith("#EXTM3U"));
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
    public void castControlsChangeTheReceiverAndTheProgressFollowsIt() throws Exception {
        PlayerActivity activity = playEpisode();
        RemoteMediaClient client = castTo(activity, "Den");
        CastSession session = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();

        activity.binding.pauseButton.performClick();
        assertFalse(client.isPlaying());
        activity.binding.pauseButton.performClick();
        assertTrue(client.isPlaying());
        activity.binding.muteButton.performClick();
        assertTrue(session.isMute());

        client.reportStreamDuration(120_000);
        long before = client.getApproximateStreamPosition();
        doubleTap(activity, 0.9f);
        assertTrue(client.getApproximateStreamPosition() >= before + 10_000);
        String expected = PlayerActivity.formatTime(client.getApproximateStreamPosition() / 1000 * 1000);
        Waits.waitUntil(() -> activity.binding.positionText.getText().toString().equals(expected));
        assertEquals(PlayerActivity.formatTime(120_000), activity.binding.durationText.getText().toString());

        activity.binding.stopButton.performClick();
        assertFalse(client.isPlaying());
    }

    @Test
    public void endingTheSessionResumesLocallyAtTheCastPosition() throws Exception {
        PlayerActivity activity = playEpisode();
        RemoteMediaClient client = castTo(activity, "Den");
        client.reportStreamDuration(120_000);
        doubleTap(activity, 0.9f);
        Waits.waitUntil(() -> activity.getCastPositionMs() > 20_000);
        long castPosition = activity.getCastPositionMs();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(CastKeepAliveService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());

        CastContext.getSharedInstance(activity).getSessionManager().endCurrentSession(true);
        Waits.waitUntil(() -> !activity.isCasting());
        assertEquals(View.GONE, activity.binding.overlayPanel.getVisibility());
        assertTrue(activity.player.getCurrentPosition() >= castPosition);
        assertEquals(CastKeepAliveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withNoDeviceNothingIsCastAndLocalPlaybackGoesOn() throws Exception {
        PlayerActivity activity = playEpisode();
        activity.binding.castButton.performClick();
        assertNull(CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession());
        assertFalse(activity.isCasting());
        long position = activity.player.getCurrentPosition();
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
        for (long at : new long[] {t, t + 100}) {
            video.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            video.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }
}
