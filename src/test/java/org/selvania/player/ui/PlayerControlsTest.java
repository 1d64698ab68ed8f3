package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.selvania.player.ui.PlayerSourcesTest.items;
import static org.selvania.player.ui.PlayerSourcesTest.pick;
import static org.selvania.player.ui.Waits.waitUntilPlayedPast;

import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.ui.AspectRatioFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.selvania.player.R;
import stubs.StandInServer;

/** The player's controls on a playing stream: each control group clicked, tapped or sent as a user or the system would. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    /**
     * Deep link of the catalogue show; playEpisode adds the season and episode.
     */
    private static final String SHOW = "hdoaz://player?title=Harbor%20Lights%20Precinct&type=tv&imdb_id=tt9700201&tmdb_id=201";

    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that comes due, such as
        // the controls' hide timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(View view) {
        // Draining the main looper runs whatever the click posted before the test asserts on it.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays [url] as a pasted link. */
    private static PlayerActivity play(String url) throws InterruptedException {
        // PlayerActivityTest.direct builds the pasted-link intent; returning only after 500 ms of
        // playback gives every test a stream that is really playing.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, PlayerActivityTest.direct(url)).setup().get();
        waitUntilPlayedPast(activity, 500);
        return activity;
    }

    /** Plays the catalogue show's episode: its first source's page requests the stand-in's [seconds] long stream. */
    private static PlayerActivity playEpisode(int season, int episode, int seconds) throws InterruptedException {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(SHOW + "&season=" + season + "&episode=" + episode))).setup().get();
        // The season count must be loaded too, since the episode buttons and next-episode logic
        // depend on it.
        Waits.waitUntil(() -> activity.webView != null && activity.getSeasonCount() > 0);
        String stream = "https://media.example/media/harbor-s" + season + "e" + episode + ".m3u8?seconds=" + seconds;
        shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView, PlayerSourcesTest.request(stream, Map.of(), false));
        waitUntilPlayedPast(activity, 500);
        return activity;
    }

    /** The season and episode of the player that [activity] started in its place, or null. */
    private static String relaunched(PlayerActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees a new relaunch
        // or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertTrue(activity.isFinishing());
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        // Builds the label from the new intent's query, e.g. season=2 and episode=1 give "S2E1".
        return "S" + next.getData().getQueryParameter("season") + "E" + next.getData().getQueryParameter("episode");
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A touch event at (x, y) of the screen, [at] ms after [down]. */
    private static void touch(PlayerActivity activity, int action, float x, float y, long down, long at) {
        // The event is dispatched to the activity rather than one view, so it passes through the
        // activity's own touch handling; at is the offset of the event time from the down time.
        MotionEvent event = MotionEvent.obtain(down, down + at, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(PlayerActivity activity, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, x, y, down, 0);
        touch(activity, MotionEvent.ACTION_UP, x, y, down, 50);
    }

    private static void doubleTap(PlayerActivity activity, float x, float y) {
        // Idling first moves the clock so an earlier tap cannot pair with this double tap's first
        // tap.
        idle(400);
        tap(activity, x, y);
        // The second down is stamped 150 ms after the clock, inside a double-tap window; the
        // events carry the times, so the looper clock itself does not advance.
        long down = SystemClock.uptimeMillis() + 150;
        touch(activity, MotionEvent.ACTION_DOWN, x, y, down, 0);
        touch(activity, MotionEvent.ACTION_UP, x, y, down, 50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A vertical swipe from y0 to y1 at x. */
    private static void swipe(PlayerActivity activity, float x, float y0, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, x, y0, down, 0);
        // Four moves at 20 ms steps cover the distance evenly, e.g. y0 700 to y1 300 moves through
        // 600, 500, 400 and 300, then lifts at 100 ms.
        for (int step = 1; step <= 4; step++) {
            touch(activity, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * step / 4, down, step * 20L);
        }
        touch(activity, MotionEvent.ACTION_UP, x, y1, down, 100);
    }

    @Test
    public void transportPlaysPausesSkipsSeeksAndHidesTheControls() throws InterruptedException {
        PlayerActivity activity = play("https://media.example/media/transport.m3u8?seconds=120");
        // Controls are shown as soon as playback starts.
        assertEquals(View.VISIBLE, activity.binding.controlsContainer.getVisibility());
        idle(600);
        // After 600 ms the duration text reflects the 120 s stream.
        assertEquals("02:00", activity.binding.durationText.getText().toString());
        assertTrue(activity.binding.positionText.getText().toString().startsWith("00:0"));

        click(activity.binding.playPauseButton);
        assertFalse(activity.player.getPlayWhenReady());
        click(activity.binding.playPauseButton);
        assertTrue(activity.player.getPlayWhenReady());

        long position = activity.player.getCurrentPosition();
        click(activity.binding.skipForwardButton);
        // The skip adds 10 s and shows "+10s" as feedback.
        assertTrue(activity.player.getCurrentPosition() >= position + 10_000);
        assertEquals("+10s", activity.binding.seekFeedback.getText().toString());
        position = activity.player.getCurrentPosition();
        click(activity.binding.skipBackButton);
        // Going back is checked against 9 s, not 10, since playback advances between the two
        // reads.
        assertTrue(activity.player.getCurrentPosition() <= position - 9_000);

        // Dragging the slider to three quarters seeks to 1:30.
        View slider = activity.binding.seekSlider;
        long down = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN, MOVE and UP all land at three quarters of the slider's width, in one gesture
            // with a shared down time.
            MotionEvent event = MotionEvent.obtain(down, down + 10, action, slider.getWidth() * 3 / 4f, y, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The target comes from the slider's value, a fraction of the 120 s duration, e.g. 0.75
        // gives 90,000 ms; the bounds are loose because the thumb's value need not be exactly
        // 0.75.
        long target = (long) (activity.binding.seekSlider.getValue() * 120_000);
        assertTrue(target > 60_000 && target < 120_000);
        // The player must sit within one second of that target.
        assertTrue(Math.abs(activity.player.getCurrentPosition() - target) < 1_000);
        idle(600);
        assertTrue(activity.binding.positionText.getText().toString().startsWith("01:"));

        // Left alone, the controls hide.
        idle(4_000);
        assertEquals(View.INVISIBLE, activity.binding.controlsContainer.getVisibility());
    }

    @Test
    public void speedAspectAndBrightnessCycleAndApply() throws InterruptedException {
        PlayerActivity activity = play("https://media.example/media/speed.m3u8?seconds=60");
        // Speed starts at 1.0 and the first click steps it to 1.25, labelled with a multiplication
        // sign.
        assertEquals(1.0f, activity.player.getPlaybackParameters().speed, 0f);
        click(activity.binding.speedButton);
        assertEquals(1.25f, activity.player.getPlaybackParameters().speed, 0f);
        assertEquals("1.25×", activity.binding.speedText.getText().toString());

        click(activity.binding.aspectButton);
        // The first aspect click switches to zoom and shows its label, which disappears within 1.6
        // s.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, activity.binding.playerView.getResizeMode());
        assertEquals(activity.getString(R.string.aspect_zoom), activity.binding.resizeModeText.getText().toString());
        assertEquals(View.VISIBLE, activity.binding.resizeModeText.getVisibility());
        idle(1_600);
        assertEquals(View.GONE, activity.binding.resizeModeText.getVisibility());

        // The options menu opens the brightness dialog; its bar sets the window's brightness.
        click(activity.binding.moreButton);
        AlertDialog menu = dialog();
        // The options menu holds two entries: server picking, then brightness at index 1.
        assertEquals(List.of(activity.getString(R.string.pick_server), activity.getString(R.string.brightness_title)), items(menu.getListView()));
        pick(menu.getListView(), 1);
        AlertDialog brightness = dialog();
        // Progress 30 on the dialog's bar sets the window brightness to 0.3.
        SettingsActivityTest.views(brightness.getWindow().getDecorView(), SeekBar.class).get(0).setProgress(30);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // The dialog's neutral button drops the override so the system brightness applies again.
        brightness.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void audioTrackAndQualityListsSelectTheirTrack() throws InterruptedException {
        PlayerActivity activity = play("https://media.example/media/tracks.m3u8?seconds=60&languages=en,de");
        assertEquals(View.VISIBLE, activity.binding.audioButton.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.qualityButton.getVisibility());

        click(activity.binding.audioButton);
        AlertDialog audio = dialog();
        // Audio entries are listed by language display name, in the stream's order.
        assertEquals(List.of("English", "Deutsch"), items(audio.getListView()));
        pick(audio.getListView(), 1);
        Tracks.Group german = null;
        Tracks.Group video = null;
        // Finds the German audio group and the video group among the current tracks, for matching
        // overrides against them.
        for (Tracks.Group group : activity.player.getCurrentTracks().getGroups()) {
            if (group.getType() == C.TRACK_TYPE_AUDIO && "de".equals(group.getTrackFormat(0).language)) {
                german = group;
            } else if (group.getType() == C.TRACK_TYPE_VIDEO) {
                video = group;
            }
        }
        Map<?, TrackSelectionOverride> overrides = activity.player.getTrackSelectionParameters().overrides;
        // Picking German overrides its group to select its only track, index 0.
        assertEquals(List.of(0), overrides.get(german.getMediaTrackGroup()).trackIndices);

        click(activity.binding.qualityButton);
        AlertDialog quality = dialog();
        // Quality lists Auto first, then the renditions by height.
        assertEquals(List.of(activity.getString(R.string.quality_auto), "720p", "360p"), items(quality.getListView()));
        pick(quality.getListView(), 2);
        // The list's order need not match the order of the group's tracks, so the index of the
        // 360p track is read from the group.
        int index360 = video.getTrackFormat(0).height == 360 ? 0 : 1;
        overrides = activity.player.getTrackSelectionParameters().overrides;
        assertEquals(List.of(index360), overrides.get(video.getMediaTrackGroup()).trackIndices);
        click(activity.binding.qualityButton);
        pick(dialog().getListView(), 0);
        // Picking Auto removes the video group's override.
        assertNull(activity.player.getTrackSelectionParameters().overrides.get(video.getMediaTrackGroup()));
    }

    @Test
    public void touchAndRotationLocks() throws InterruptedException {
        PlayerActivity activity = play("https://media.example/media/lock.m3u8?seconds=60");
        click(activity.binding.lockButton);
        // Locking shows a toast and the unlock overlay and hides the controls.
        assertEquals(activity.getString(R.string.touch_locked_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.binding.unlockOverlay.getVisibility());
        assertEquals(View.INVISIBLE, activity.binding.controlsContainer.getVisibility());
        // A tap on the video while locked brings no controls back.
        tap(activity, 40, 150);
        idle(400);
        assertEquals(View.INVISIBLE, activity.binding.controlsContainer.getVisibility());
        click(activity.binding.unlockOverlay);
        assertEquals(View.GONE, activity.binding.unlockOverlay.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.controlsContainer.getVisibility());

        // The rotation lock is stored in the app's preferences as rotation_locked.
        SharedPreferences prefs = activity.getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE);
        click(activity.binding.rotateButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        // The lock pins sensor portrait, stores true and dims the button to 0.4 alpha.
        assertTrue(prefs.getBoolean("rotation_locked", false));
        assertEquals(0.4f, activity.binding.rotateButton.getAlpha(), 0f);
        click(activity.binding.rotateButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // Reading with a default of true proves false was really written.
        assertFalse(prefs.getBoolean("rotation_locked", true));
    }

    @Test
    public void tapsDoubleTapsAndSwipesOnTheVideo() throws InterruptedException {
        PlayerActivity activity = play("https://media.example/media/gestures.m3u8?seconds=120");
        int width = activity.binding.playerView.getWidth();
        float y = activity.binding.playerView.getHeight() / 3f;

        // A tap hides the controls and the next brings them back.
        tap(activity, width / 2f, y);
        // Hiding the controls is not instant, so the test idles before checking.
        idle(700);
        assertEquals(View.INVISIBLE, activity.binding.controlsContainer.getVisibility());
        tap(activity, width / 2f, y);
        idle(400);
        assertEquals(View.VISIBLE, activity.binding.controlsContainer.getVisibility());

        // A double tap on the right third skips 10 s, on the left third goes back 10 s, in the middle pauses or plays.
        long position = activity.player.getCurrentPosition();
        // Five sixths of the width lies in the right third, one sixth in the left third, and one
        // half in the middle.
        doubleTap(activity, width * 5 / 6f, y);
        assertTrue(activity.player.getCurrentPosition() >= position + 10_000);
        assertEquals("+10s", activity.binding.seekFeedback.getText().toString());
        // Idling 3 s lets the first double tap's feedback and seek state lapse before the next
        // one.
        idle(3_000);
        position = activity.player.getCurrentPosition();
        doubleTap(activity, width / 6f, y);
        // The back step is checked against 8 s, leaving room for playback between reads.
        assertTrue(activity.player.getCurrentPosition() <= position - 8_000);
        doubleTap(activity, width / 2f, y);
        assertFalse(activity.player.getPlayWhenReady());
        doubleTap(activity, width / 2f, y);
        assertTrue(activity.player.getPlayWhenReady());
        // The seek target of the double taps is gone once they stop: the skip button steps from where it plays.
        idle(2_000);
        position = activity.player.getCurrentPosition();
        click(activity.binding.skipForwardButton);
        // After 2 s idle, the skip starts from the playing position, so it adds at least 9.5 s to
        // the last read.
        assertTrue(activity.player.getCurrentPosition() >= position + 9_500);

        // Swipes change nothing until they are enabled in the settings.
        int height = activity.binding.playerView.getHeight();
        // Gestures are still off here, so this swipe must leave the brightness override unset.
        swipe(activity, width / 4f, height * 0.7f, height * 0.3f);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
        SharedPreferences prefs = activity.getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE);
        // commit writes at once; the 400 ms idle lets the activity pick up the new settings before
        // the next gesture.
        prefs.edit().putBoolean("double_tap_seek", false).putBoolean("gestures_enabled", true).commit();
        idle(400);
        position = activity.player.getCurrentPosition();
        doubleTap(activity, width * 5 / 6f, y);
        // With double-tap seeking off, a double tap on the right moves the position less than 5 s.
        assertTrue(activity.player.getCurrentPosition() < position + 5_000);

        // Swiping up on the left half brightens the window, on the right half raises the volume.
        float before = activity.getBrightnessLevel();
        swipe(activity, width / 4f, height * 0.7f, height * 0.3f);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // The upward swipe over 40% of the height on the left half must raise brightness by more
        // than 0.2.
        assertTrue(brightness > before + 0.2f);
        // The hint shows brightness as a whole percent, e.g. 0.55 shows "55%".
        assertEquals((int) (brightness * 100) + "%", activity.binding.seekHintText.getText().toString());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The same swipe on the right half raises the music stream's volume.
        swipe(activity, width * 3 / 4f, height * 0.7f, height * 0.3f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        assertEquals(View.VISIBLE, activity.binding.seekHintContainer.getVisibility());
        // The hint container disappears within 500 ms after the swipe.
        idle(500);
        assertEquals(View.GONE, activity.binding.seekHintContainer.getVisibility());
    }

    @Test
    public void episodeButtonsStepAcrossSeasonsAndStopAtTheLast() throws InterruptedException {
        // Season 1 of the stand-in's show has 4 episodes, season 2 has 5.
        PlayerActivity fourth = playEpisode(1, 4, 60);
        assertEquals("Harbor Lights Precinct S1E4", fourth.binding.titleText.getText().toString());
        assertEquals(View.VISIBLE, fourth.binding.previousButton.getVisibility());
        assertEquals(View.VISIBLE, fourth.binding.nextButton.getVisibility());
        click(fourth.binding.nextButton);
        // Next from the season's last episode moves on to the next season's first.
        assertEquals("S2E1", relaunched(fourth));

        PlayerActivity again = playEpisode(1, 4, 60);
        click(again.binding.previousButton);
        assertEquals("S1E3", relaunched(again));

        PlayerActivity last = playEpisode(2, 5, 60);
        click(last.binding.nextButton);
        assertNull(relaunched(last));
        assertEquals(last.getString(R.string.series_finished), ShadowToast.getTextOfLatestToast());

        PlayerActivity first = playEpisode(2, 1, 60);
        // On S2E1 the previous button is hidden.
        assertEquals(View.GONE, first.binding.previousButton.getVisibility());
    }

    @Test
    public void nextEpisodeCardCountsDownAndCanBeStopped() throws InterruptedException {
        PlayerActivity stopped = playEpisode(1, 2, 60);
        // Seeking to 36 s of the 60 s episode brings up the next-episode card with its countdown.
        stopped.player.seekTo(36_000);
        Waits.waitUntil(() -> stopped.binding.miniCard.getVisibility() == View.VISIBLE);
        // The countdown reads between 1 and 4 seconds.
        assertTrue(stopped.binding.nextEpisodeCountdown.getText().toString().matches("Next episode in [1-4] s"));
        click(stopped.binding.stopAutoplayButton);
        assertEquals(View.GONE, stopped.binding.miniCard.getVisibility());
        // After autoplay is stopped, playing on past 42 s must start no next episode and leave the
        // card hidden.
        waitUntilPlayedPast(stopped, 42_000);
        assertNull(relaunched(stopped));
        assertEquals(View.GONE, stopped.binding.miniCard.getVisibility());

        PlayerActivity counted = playEpisode(1, 2, 60);
        counted.player.seekTo(37_000);
        Waits.waitUntil(() -> counted.binding.miniCard.getVisibility() == View.VISIBLE);
        // Without input, the countdown ends by starting the next episode, S1E3.
        Waits.waitUntil(() -> shadowOf(counted).peekNextStartedActivity() != null);
        assertEquals("S1E3", relaunched(counted));

        PlayerActivity chosen = playEpisode(1, 2, 60);
        chosen.player.seekTo(35_000);
        Waits.waitUntil(() -> chosen.binding.miniCard.getVisibility() == View.VISIBLE);
        // Play next starts S1E3 at once, without waiting for the countdown.
        click(chosen.binding.playNextButton);
        assertEquals("S1E3", relaunched(chosen));
    }

    @Test
    public void pictureInPictureEntersAndItsActionsControlPlayback() throws Exception {
        PlayerActivity activity = playEpisode(1, 2, 60);
        // While it plays, the player enters picture-in-picture by itself unless the setting is off.
        assertTrue(activity.buildPipParams().isAutoEnterEnabled());
        SharedPreferences prefs = activity.getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("auto_pip", false).commit();
        assertFalse(activity.buildPipParams().isAutoEnterEnabled());
        click(activity.binding.pipButton);
        assertTrue(activity.isInPictureInPictureMode());

        // The window's buttons: previous, play/pause and next episode.
        List<String> titles = new ArrayList<>();
        for (RemoteAction action : activity.buildPipParams().getActions()) {
            titles.add(action.getTitle().toString());
        }
        // The window's actions are, in order, previous, play/pause and next, so index 1 toggles
        // playback.
        assertEquals(List.of("Previous", "Pause", "Next"), titles);
        pipAction(activity, 1);
        assertFalse(activity.player.getPlayWhenReady());
        pipAction(activity, 1);
        assertTrue(activity.player.getPlayWhenReady());

        // In picture-in-picture the episode switches in place.
        pipAction(activity, 2);
        // In picture-in-picture, next switches the episode within this activity instead of
        // starting another one.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Harbor Lights Precinct S1E3", activity.binding.titleText.getText().toString());
        pipAction(activity, 0);
        assertEquals("Harbor Lights Precinct S1E2", activity.binding.titleText.getText().toString());
        // Going back also updates playbackInfo to episode 2.
        assertNotNull(activity.playbackInfo);
        assertEquals(Integer.valueOf(2), activity.playbackInfo.episode);
    }

    /** The picture-in-picture window's button [index] is pressed: its broadcast goes out. */
    private static void pipAction(PlayerActivity activity, int index) throws Exception {
        // Sending the action's PendingIntent mimics pressing the window's button; draining the
        // looper lets its broadcast reach the activity before the test asserts.
        activity.buildPipParams().getActions().get(index).getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
