/*
 * Robolectric tests start PlayerActivity in each way the app reaches it: from the launcher's
 * paste-URL dialog, from a catalogue intent on the hdoaz scheme, from a direct URL extra, and with
 * no usable data. StandInServer is started before each test, and waitUntilPlayedPast waits until
 * the player has passed a given position. The tests then read the player and its manifest, the
 * WebView's last URL, the status text and the resume position kept in selvania_prefs. The resume
 * test depends on order: play, seek, pause to save, then open again and answer the prompt.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.selvania.player.ui.Waits.waitUntilPlayedPast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.exoplayer.hls.HlsManifest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.selvania.player.R;
import stubs.StandInServer;
import unnamed.StreamSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
    }

    /** Pastes [url] into the launcher's dialog, presses Play and starts the intent it sends. */
    private static ActivityController<PlayerActivity> pasteAndPlay(String url) {
        // A new launcher is built on every call, so two calls in one test each get their own
        // dialog and queue of intents.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        launcher.binding.pasteUrlButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.urlInput)).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The launcher's own routing may have sent the lock screen too; the player's intent is picked out.
        Intent started = null;
        // Every queued intent is drained and the last PlayerActivity one is kept; assertNotNull
        // fails if the dialog started no player.
        for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(PlayerActivity.class.getName())) {
                started = next;
            }
        }
        assertNotNull(started);
        return Robolectric.buildActivity(PlayerActivity.class, started).setup();
    }

    static Intent direct(String url) {
        // The URL goes both into the data and into extra_direct_url, and the resume key read below
        // is built from the same URL.
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .setData(Uri.parse(url)).putExtra("extra_direct_url", url);
    }

    @Test
    public void playsAPastedHlsAndProgressiveUrl() throws InterruptedException {
        PlayerActivity hls = pasteAndPlay("https://media.example/media/clip.m3u8").get();
        assertEquals("Stream", hls.binding.titleText.getText().toString());
        waitUntilPlayedPast(hls, 500);
        // An HlsManifest shows the .m3u8 address played through HLS, while the .mp4 address below
        // has no manifest at all.
        assertTrue(hls.player.getCurrentManifest() instanceof HlsManifest);

        PlayerActivity progressive = pasteAndPlay("https://media.example/media/clip.mp4").get();
        waitUntilPlayedPast(progressive, 500);
        assertNull(progressive.player.getCurrentManifest());
        assertEquals("https://media.example/media/clip.mp4",
                progressive.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void catalogueTitleBuildsItsSourcesAndLoadsTheFirst() throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "hdoaz://player?title=Ironvale%20Run&year=2026&type=movie&imdb_id=tt9800101&tmdb_id=101"));
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // The test waits for webView to be set before it reads the sources and the loaded URL.
        Waits.waitUntil(() -> activity.webView != null);
        // The displayed title joins the title and year as "Title (Year)".
        assertEquals("Ironvale Run (2026)", activity.binding.titleText.getText().toString());
        // A LinkedHashSet counts each name repeated across sources once while keeping first-seen
        // order.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (StreamSource source : activity.sources) {
            names.add(source.name);
        }
        assertEquals(List.of("VidLink", "VidNest", "VidCore", "VidKing", "Videasy", "Cineby"), new ArrayList<>(names));
        // The first listed source is the one loaded first: the status text names it, and the
        // WebView's last URL is its movie address for TMDB id 101 with autoplay on.
        assertTrue(activity.binding.statusText.getText().toString().contains("VidLink"));
        assertEquals("https://vidlink.pro/movie/101?autoplay=true", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void showsTheErrorForAnIntentWithoutSourceOrTitle() {
        PlayerActivity none = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup().get();
        // An intent with no data and no extras gets error_no_intent, while a catalogue URI that
        // lacks a title gets error_bad_intent.
        assertEquals(none.getString(R.string.error_no_intent), none.binding.statusText.getText().toString());

        PlayerActivity untitled = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("hdoaz://player?type=movie&tmdb_id=101"))).setup().get();
        assertEquals(untitled.getString(R.string.error_bad_intent), untitled.binding.statusText.getText().toString());
    }

    @Test
    public void resumesWhereLeftAndStartOverRestarts() throws InterruptedException {
        // The long stream with seconds=120 leaves room to seek past 40 s.
        String url = "https://media.example/media/long.m3u8?seconds=120";
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE);
        ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class, direct(url)).setup();
        // Waiting past 0 makes sure playback has started before the seek.
        waitUntilPlayedPast(first.get(), 0);
        first.get().player.seekTo(40_000);
        waitUntilPlayedPast(first.get(), 40_000);
        // Pausing the controller writes the position under "resume_direct:" plus the URL, and it
        // must be past the 40000 ms seek.
        first.pause();
        long saved = prefs.getLong("resume_direct:" + url, 0);
        assertTrue(saved > 40_000);

        PlayerActivity second = Robolectric.buildActivity(PlayerActivity.class, direct(url)).setup().get();
        waitUntilPlayedPast(second, 0);
        // Opening the same URL again starts at or after the saved position and shows a prompt
        // dialog.
        assertTrue(second.player.getCurrentPosition() >= saved);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        // The negative button starts over: it removes the saved key and returns playback to the
        // first 5 s.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("resume_direct:" + url));
        assertTrue(second.player.getCurrentPosition() < 5_000);
    }
}
