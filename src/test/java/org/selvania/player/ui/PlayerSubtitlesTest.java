/*
 * Checks the player's subtitle features: auto-loading in the preferred language, the menu's off
 * and track rows, online search pickers with a filter box, download errors, and the style and sync
 * dialogs. Every test starts with play(), which hands the page client one intercepted stream
 * request and waits until playback is under way. Dialogs are driven by finding TextViews by their
 * exact text in the dialog's decor view. Results are read from the player's selected tracks, the
 * current item's subtitle configurations, and private fields of the SubtitleView taken by
 * reflection.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.selvania.player.R;
import stubs.StandInServer;
import stubs.Subtitles;

@RunWith(RobolectricTestRunner.class)
public class PlayerSubtitlesTest {
    /**
     * Query strings without the scheme. Ironvale Run has both ids; Hollow Lantern is the title
     * whose search yields a single result.
     */
    private static final String IRONVALE_RUN = "title=Ironvale%20Run&year=2026&type=movie&imdb_id=tt9800101&tmdb_id=101";
    private static final String HOLLOW_LANTERN = "title=Hollow%20Lantern&year=2024&type=movie&imdb_id=tt9800103&tmdb_id=103";

    /**
     * The same preferences file the activity reads, so values written here before play() shape
     * what the player does.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE);

    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
    }

    /** Opens a catalogue title as the detail screen does, and lets its first source's page request a stand-in stream. */
    private static PlayerActivity play(String query) throws InterruptedException {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("hdoaz://player?" + query))).setup().get();
        Waits.waitUntil(() -> activity.webView != null);
        WebView page = activity.webView;
        // Marked as a subresource with no headers; the intercepted response is ignored.
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, PlayerSourcesTest.request("https://media.example/media/film.m3u8?seconds=60", Map.of(), false));
        // A position past 300 ms shows the stream is actually playing, not just prepared, before
        // any menu is used.
        Waits.waitUntil(() -> activity.player != null && activity.player.getPlaybackState() == Player.STATE_READY
                && activity.player.getCurrentPosition() > 300);
        return activity;
    }

    /** The file names of the subtitles the playing item carries, in order. */
    private static List<String> subtitleFiles(PlayerActivity activity) {
        List<String> files = new ArrayList<>();
        // Only the last path segment is kept, which is enough to tell the sync files and extracted
        // files apart.
        for (MediaItem.SubtitleConfiguration c : activity.player.getCurrentMediaItem().localConfiguration.subtitleConfigurations) {
            files.add(c.uri.getLastPathSegment());
        }
        return files;
    }

    /** The language of the text track the player shows, or null. */
    private static String shownLanguage(PlayerActivity activity) {
        for (Tracks.Group group : activity.player.getCurrentTracks().getGroups()) {
            // Gives the first selected text group's first format language; with text disabled no
            // group is selected, so it gives null.
            if (group.getType() == C.TRACK_TYPE_TEXT && group.isSelected()) {
                return group.getTrackFormat(0).language;
            }
        }
        return null;
    }

    /** The text the subtitle view shows now. */
    private static String shownCues(PlayerActivity activity) {
        StringBuilder out = new StringBuilder();
        // SubtitleView keeps its current cues in a private field named "cues", read by reflection.
        List<Cue> cues = ReflectionHelpers.getField(activity.binding.playerView.getSubtitleView(), "cues");
        for (Cue cue : cues) {
            out.append(cue.text);
        }
        return out.toString();
    }

    private static AlertDialog openMenuRow(PlayerActivity activity, String row) {
        // Opens the subtitle menu, clicks the row, and returns that menu so nextDialog can wait
        // for whatever dialog replaces it.
        activity.binding.subtitleButton.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        click(menu, row);
        return (AlertDialog) menu;
    }

    private static AlertDialog nextDialog(Dialog previous) throws InterruptedException {
        // Waits for a showing dialog other than the menu, because pickers appear only after a
        // search returns.
        Waits.waitUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the view of [dialog] that shows [text]. */
    private static void click(Dialog dialog, String text) {
        // Matches the full text exactly and clicks only the first match; a missing row fails the
        // test with an AssertionError.
        for (TextView view : SettingsActivityTest.views(dialog.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The rows of a list dialog that show now. */
    private static List<String> rows(Dialog dialog) {
        List<String> rows = new ArrayList<>();
        for (TextView view : SettingsActivityTest.views(dialog.getWindow().getDecorView(), TextView.class)) {
            // isShown drops rows the filter has hidden, and EditText is excluded because the
            // filter box is itself a clickable TextView.
            if (view.isClickable() && view.isShown() && !(view instanceof EditText)) {
                rows.add(view.getText().toString());
            }
        }
        return rows;
    }

    /**
     * Unlike rows(), keeps every TextView, including labels such as the sync offset.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (TextView view : SettingsActivityTest.views(dialog.getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static EditText filterBox(Dialog dialog) {
        for (TextView view : SettingsActivityTest.views(dialog.getWindow().getDecorView(), TextView.class)) {
            // The dialog's first EditText is taken to be its filter box.
            if (view instanceof EditText box) {
                return box;
            }
        }
        throw new AssertionError("no filter box");
    }

    @Test
    public void autoLoadsAndShowsTheSubtitleInThePreferredLanguage() throws InterruptedException {
        // Written before play() so the auto-load at start already uses German.
        prefs.edit().putString("pref_subtitle_lang", "de").commit();
        PlayerActivity activity = play(IRONVALE_RUN);
        Waits.waitUntil(() -> "de".equals(shownLanguage(activity)) && !shownCues(activity).isEmpty());
        assertEquals(1, subtitleFiles(activity).size());
        assertTrue(activity.currentStreamUrl.contains("Neun Stunden bis zur Küste."));
    }

    @Test
    public void menuTurnsSubtitlesOffAndSelectsAListedTrack() throws InterruptedException {
        PlayerActivity activity = play(IRONVALE_RUN);
        Waits.waitUntil(() -> "en".equals(shownLanguage(activity)));
        // The Off row must disable the whole text track type, not just deselect a track.
        openMenuRow(activity, activity.getString(R.string.track_off));
        assertTrue(activity.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        Waits.waitUntil(() -> shownLanguage(activity) == null && shownCues(activity).isEmpty());

        openMenuRow(activity, "English");
        Waits.waitUntil(() -> "en".equals(shownLanguage(activity)) && !shownCues(activity).isEmpty());
    }

    @Test
    public void onlineSearchGroupsByLanguageFiltersAndLoadsThePickAtThePosition() throws InterruptedException {
        PlayerActivity activity = play(IRONVALE_RUN);
        Waits.waitUntil(() -> "en".equals(shownLanguage(activity)));
        AlertDialog picker = nextDialog(openMenuRow(activity, activity.getString(R.string.subtitle_search)));
        // Results come grouped by language; the filter "deu" keeps only Deutsch.
        assertEquals(List.of("English", "Deutsch", "Français"), rows(picker));
        filterBox(picker).setText("deu");
        assertEquals(List.of("Deutsch"), rows(picker));

        // The position is captured before the pick, so the reload must not restart playback from
        // an earlier point.
        long position = activity.player.getCurrentPosition();
        click(picker, "Deutsch");
        Waits.waitUntil(() -> "de".equals(shownLanguage(activity)) && !shownCues(activity).isEmpty());
        assertTrue(activity.player.getCurrentPosition() >= position);
        // Two configurations: the English track already present plus the downloaded German one.
        assertEquals(2, subtitleFiles(activity).size());
        assertTrue(activity.currentStreamUrl.contains("Neun Stunden"));
    }

    @Test
    public void onlineSearchWithoutResultsSaysSo() throws InterruptedException {
        PlayerActivity activity = play("title=Fault%20Line%20Seven&year=2025&type=movie&imdb_id=tt9800124&tmdb_id=124");
        openMenuRow(activity, activity.getString(R.string.subtitle_search));
        Waits.waitUntil(() -> activity.getString(R.string.subtitle_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // After the search ends with no result, the blocking panel must be hidden again.
        assertEquals(View.GONE, activity.binding.blockingPanel.getVisibility());
    }

    @Test
    public void aSingleResultFromTheRestSearchIsUnzippedAndShown() throws InterruptedException {
        PlayerActivity activity = play(HOLLOW_LANTERN);
        openMenuRow(activity, activity.getString(R.string.subtitle_search));
        Waits.waitUntil(() -> shownLanguage(activity) != null && !shownCues(activity).isEmpty());
        // A single result skips the picker; the loaded file's name ends with "_extracted.srt".
        assertTrue(subtitleFiles(activity).get(0).endsWith("_extracted.srt"));
    }

    @Test
    public void aPickedSubtitleThatFailsToDownloadShowsTheError() throws InterruptedException {
        // With downloads down, the single result fails, an error toast shows, and the item gets no
        // subtitle.
        Subtitles.setDownloadsUp(false);
        PlayerActivity activity = play(HOLLOW_LANTERN);
        openMenuRow(activity, activity.getString(R.string.subtitle_search));
        Waits.waitUntil(() -> activity.getString(R.string.subtitle_search_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.binding.blockingPanel.getVisibility());
        assertTrue(subtitleFiles(activity).isEmpty());
    }

    @Test
    public void anEpisodesSearchLeavesOutLaterEpisodesWhoseNamesStartAlike() throws InterruptedException {
        // The REST search lists S1E21 in German beside S1E2 in English: left with one, it loads at once.
        PlayerActivity activity = play("title=Harbor%20Lights%20Precinct&year=2024&type=tv&imdb_id=tt9700201&tmdb_id=201&season=1&episode=2");
        AlertDialog menu = openMenuRow(activity, activity.getString(R.string.subtitle_search));
        Waits.waitUntil(() -> shownCues(activity).contains("lamp"));
        // The same menu is still the latest dialog, so no picker was opened.
        assertSame(menu, ShadowDialog.getLatestDialog());
    }

    @Test
    public void searchByTitleFindsSubtitlesOfAShowWithoutImdbId() throws InterruptedException {
        PlayerActivity activity = play("title=Harbor%20Lights%20Precinct&year=2024&type=tv&tmdb_id=201&season=1&episode=2");
        // The manual title search is used because this show has no IMDb id.
        AlertDialog picker = nextDialog(openMenuRow(activity, activity.getString(R.string.subtitle_search_manual)));
        assertEquals(3, rows(picker).size());
        // The lower-case "s1e2" still matches "S1E2", so the filter ignores case; three rows
        // shrink to one.
        filterBox(picker).setText("s1e2");
        List<String> rows = rows(picker);
        assertEquals(List.of("S1E2 • Harbor.Lights.Precinct.S01E02.WEB.srt ★8.2 [English]"), rows);

        click(picker, rows.get(0));
        Waits.waitUntil(() -> "en".equals(shownLanguage(activity)) && shownCues(activity).contains("lamp"));
        assertTrue(activity.currentStreamUrl.contains("Then why is his lamp still warm?"));
    }

    @Test
    public void styleChangesTheSubtitleViewAndIsSaved() throws InterruptedException {
        PlayerActivity activity = play(IRONVALE_RUN);
        AlertDialog style = nextDialog(openMenuRow(activity, activity.getString(R.string.subtitle_style_menu)));
        click(style, activity.getString(R.string.settings_size_large));
        click(style, activity.getString(R.string.subtitle_color_yellow));
        click(style, activity.getString(R.string.subtitle_style_bg));

        SubtitleView view = activity.binding.playerView.getSubtitleView();
        // Media3's default fractional text size of 0.0533 is scaled by 1.4 for Large, giving about
        // 0.0746.
        assertEquals(1.4f * 0.0533f, (float) ReflectionHelpers.getField(view, "defaultTextSize"), 0.0001f);
        CaptionStyleCompat shown = ReflectionHelpers.getField(view, "style");
        assertEquals(Color.parseColor("#FFEB3B"), shown.foregroundColor);
        // The background option uses black at alpha 180, and the size, colour and background are
        // also saved to the preferences.
        assertEquals(Color.argb(180, 0, 0, 0), shown.backgroundColor);
        assertEquals(1.4f, prefs.getFloat("subtitle_scale", 0f), 0f);
        assertEquals(Color.parseColor("#FFEB3B"), prefs.getInt("subtitle_color", 0));
        assertTrue(prefs.getBoolean("subtitle_bg", false));
    }

    @Test
    public void syncShiftsTheCuesByTheShownOffsetAndResets() throws Exception {
        PlayerActivity activity = play(IRONVALE_RUN);
        Waits.waitUntil(() -> "en".equals(shownLanguage(activity)));
        AlertDialog sync = nextDialog(openMenuRow(activity, activity.getString(R.string.subtitle_sync_menu)));
        // Two "earlier" clicks show "-1.0 s", so each step is 0.5 s.
        click(sync, activity.getString(R.string.subtitle_sync_earlier));
        click(sync, activity.getString(R.string.subtitle_sync_earlier));
        assertTrue(texts(sync).contains("-1.0 s"));

        // The shifted copy is named by its offset in milliseconds: -1.0 s gives
        // sub_sync_-1000.srt.
        Waits.waitUntil(() -> subtitleFiles(activity).get(0).equals("sub_sync_-1000.srt"));
        String shifted = Files.readString(new File(activity.getCacheDir(), "sub_sync_-1000.srt").toPath());
        // The crate cue starts at 2,500 after shifting by -1000 ms, so it started at 3,500 before.
        // It now ends at 5,500, so at 6,200 the next cue shows.
        assertTrue(shifted.contains("00:00:02,500 --> 00:00:05,500\nDon't open the crate, Juno."));
        showAt(activity, 6_200);
        Waits.waitUntil(() -> shownCues(activity).equals("Then nobody gets hurt."));

        // The neutral button resets the offset to 0 and writes sub_sync_0.srt. At 6,200 the crate
        // cue, unshifted and ending at 6,500, shows again.
        sync.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Waits.waitUntil(() -> subtitleFiles(activity).get(0).equals("sub_sync_0.srt"));
        showAt(activity, 6_200);
        Waits.waitUntil(() -> shownCues(activity).equals("Don't open the crate, Juno."));
    }

    /** Pauses the player at [positionMs], once it has the reloaded item ready. */
    private static void showAt(PlayerActivity activity, long positionMs) throws InterruptedException {
        // Waits for READY first, since the sync file replaces the media item and a seek before
        // that could be lost.
        Waits.waitUntil(() -> activity.player.getPlaybackState() == Player.STATE_READY);
        activity.player.pause();
        activity.player.seekTo(positionMs);
    }
}
