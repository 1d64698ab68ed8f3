/*
 * Drives the settings screen under Robolectric by clicking its rows and answering the dialogs they
 * open, then checks what lands in the app's preferences file and in each row's summary text.
 * Helpers open the activity, click a row, and idle the main looper so that dialogs and summary
 * updates posted by the click have run before any assertion; pick then chooses a row in the latest
 * dialog's list. Tests that depend on a stored value write it before opening the screen. The
 * update check and the version-row dialog depend on StandInServer answers or on loading work, so
 * they poll with waitUntil until the screen catches up.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.selvania.player.ui.MyListActivityTest.confirm;
import static org.selvania.player.ui.Waits.waitUntil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import org.selvania.player.R;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * rows are laid out and clickable when it is returned.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * This is the same private file the screen writes; MODE_PRIVATE has the value 0, the mode the
     * other tests pass as a literal.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A click often only posts work, such as showing a dialog or refreshing a summary, so idling
     * the main looper lets that work finish before the caller asserts.
     */
    private static void click(SettingsActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the dialog shown most recently in this test, or null if none has been shown; the
     * cast fails if that dialog is not an AppCompat AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * performItemClick needs a row view, so one is built from the adapter, and the index is passed
     * as both position and id; the idle then lets the listener save the choice and close the
     * dialog.
     */
    private static void pick(int index) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True when any view under root shows the given text; FIND_VIEWS_WITH_TEXT matches substrings
     * regardless of case, so a longer message containing the text also counts.
     */
    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The views of [type] under [root], in layout order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        // Walks the tree depth-first and checks the root before its children, so a parent comes
        // before its descendants and siblings keep their child order; a view that is not a
        // ViewGroup ends the recursion.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Follows the path from the launcher into settings, then on to About, and finally back out of
     * settings.
     */
    @Test
    public void theLauncherOpensSettingsWhoseAboutRowOpensAboutAndWhoseBackLeaves() {
        // Clearing the recorded starts drops anything the launcher started during setup, so the
        // next started activity is the one opened by the settings item.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(launcher).clearNextStartedActivities();
        launcher.binding.settingsItem.performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals("Version 1.4.2 (142)", text(activity, R.id.versionRow));
        click(activity, R.id.aboutRow);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first ImageButton under the toolbar is used as the navigation button, and clicking
        // it must finish the activity.
        views(activity.findViewById(R.id.toolbar), ImageButton.class).get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewLanguageIsSavedAndTheScreenComesBackInIt() {
        // The controller is kept so that, after the pick, the test can read the screen from it
        // again and expect the recreated instance there.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("System default", text(controller.get(), R.id.languageSummary));
        click(controller.get(), R.id.languageRow);
        // Index 2 of the language list must be Dutch, stored under the tag nl.
        pick(2);
        assertEquals("nl", prefs().getString("language", null));
        // The choice must reach AppCompat's per-app locale list as well as the preference, because
        // that list is what changes the locale of the recreated screen.
        assertEquals("nl", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        SettingsActivity recreated = controller.get();
        assertEquals("nl", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Nederlands", text(recreated, R.id.languageSummary));
    }

    @Test
    public void theSubtitleLanguageListHasEachLanguageOnceFiltersAndSavesThePick() {
        SettingsActivity activity = open();
        assertEquals("English", text(activity, R.id.subtitleLanguageSummary));
        click(activity, R.id.subtitleLanguageRow);
        AlertDialog languages = dialog();
        // The dialog's first EditText is the filter box, and the second child of its parent holds
        // the language rows, which are gathered as TextViews.
        EditText search = views(languages.getWindow().getDecorView(), EditText.class).get(0);
        List<TextView> rows = views(((ViewGroup) search.getParent()).getChildAt(1), TextView.class);
        TextView dutch = null;
        // Counting the English rows checks that the list holds no duplicate entry for it.
        int english = 0;
        for (TextView row : rows) {
            if (row.getText().toString().equals("English")) english++;
            if (row.getText().toString().equals("Nederlands")) dutch = row;
        }
        assertEquals(1, english);
        // The upper-case query still matches Nederlands, so filtering ignores case; the
        // visibilities are read without idling, so the filter must apply at once.
        search.setText("NEDER");
        List<String> visible = new ArrayList<>();
        for (TextView row : rows) {
            if (row.getVisibility() == View.VISIBLE) visible.add(row.getText().toString());
        }
        assertEquals(List.of("Nederlands"), visible);
        // A single row click must save the code, update the summary and close the dialog.
        dutch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nl", prefs().getString("pref_subtitle_lang", null));
        assertEquals("Nederlands", text(activity, R.id.subtitleLanguageSummary));
        assertFalse(languages.isShowing());
    }

    @Test
    public void subtitleSizeAndColourAreSavedAsValuesAndSummarised() {
        SettingsActivity activity = open();
        assertEquals("Normal", text(activity, R.id.subtitleSizeSummary));
        click(activity, R.id.subtitleSizeRow);
        // Index 2 of the size list stores the scale 1.4 and shows Large, so the preference holds
        // the number, not the label.
        pick(2);
        assertEquals(1.4f, prefs().getFloat("subtitle_scale", 0f), 0.001f);
        assertEquals("Large", text(activity, R.id.subtitleSizeSummary));
        click(activity, R.id.subtitleSizeRow);
        // Reopening the dialog must mark the saved choice as checked, which means the stored 1.4
        // is mapped back to index 2.
        assertEquals(2, dialog().getListView().getCheckedItemPosition());
        click(activity, R.id.subtitleColorRow);
        pick(1);
        // Colours are stored as ARGB ints, so the expected value goes through the same parseColor
        // conversion.
        assertEquals(Color.parseColor("#FFEB3B"), prefs().getInt("subtitle_color", 0));
        assertEquals("Yellow", text(activity, R.id.subtitleColorSummary));
    }

    @Test
    public void clearingResumePositionsKeepsTheOtherSettings() {
        // Both resume keys share the resume_ prefix, one followed by a numeric id and one by a
        // URL; the subtitle scale is an unrelated setting that must survive the clear.
        prefs().edit().putLong("resume_tmdb_101", 5000L).putLong("resume_https://a/b.m3u8", 9000L)
                .putFloat("subtitle_scale", 1.8f).apply();
        SettingsActivity activity = open();
        click(activity, R.id.clearResumeRow);
        confirm();
        assertFalse(prefs().contains("resume_tmdb_101") || prefs().contains("resume_https://a/b.m3u8"));
        assertEquals(1.8f, prefs().getFloat("subtitle_scale", 0f), 0.001f);
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.settings_clear_resume_done)));
    }

    @Test
    public void resettingTipsForgetsTheLongPressTip() {
        prefs().edit().putBoolean("long_press_discovered", true).apply();
        SettingsActivity activity = open();
        click(activity, R.id.resetTipsRow);
        confirm();
        // Reading with a default of true means the check passes only if the key is stored as
        // false, not merely when it is absent.
        assertFalse(prefs().getBoolean("long_press_discovered", true));
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.settings_reset_tips_done)));
    }

    @Test
    public void eachSwitchRowSavesItsKeyAndTheScreenReadsItBack() {
        // rows and keys are parallel arrays, so entry i of one pairs with entry i of the other.
        int[] rows = {R.id.autoPlayRow, R.id.subtitlesRow, R.id.darkModeRow, R.id.hardwareDecodeRow, R.id.wifiOnlyRow,
                R.id.notificationsRow, R.id.analyticsRow};
        String[] keys = {"autoplay_next", "auto_enable_subtitles", "dark_mode", "hardware_decode", "wifi_only",
                "notifications", "analytics"};
        SettingsActivity activity = open();
        for (int i = 0; i < rows.length; i++) {
            // The player reads the first two, on by default; the others start off.
            boolean before = i < 2;
            click(activity, rows[i]);
            // Passing the default as the fallback makes an unwritten key fail the check, and the
            // key name becomes the assertion message.
            assertEquals(keys[i], !before, prefs().getBoolean(keys[i], before));
        }
        // A fresh screen must show the stored values: the first two switches are now off and the
        // rest are on.
        SettingsActivity again = open();
        assertFalse(again.binding.autoPlaySwitch.isChecked() || again.binding.subtitlesSwitch.isChecked());
        assertTrue(again.binding.darkModeSwitch.isChecked() && again.binding.analyticsSwitch.isChecked());
    }

    @Test
    public void resetAppClearsTheAppsData() {
        SettingsActivity activity = open();
        click(activity, R.id.resetAppRow);
        confirm();
        // Robolectric's ActivityManager shadow only records the clearApplicationUserData call, so
        // the test checks that flag rather than any real data.
        assertTrue(shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    @Test
    public void checkForUpdatesTellsUpToDateOrOffersTheNewerVersion() throws Exception {
        // StandInServer's first answer makes the check report up to date, shown as a toast.
        StandInServer.start();
        SettingsActivity activity = open();
        click(activity, R.id.checkUpdatesRow);
        waitUntil(() -> activity.getString(R.string.update_up_to_date).equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.setUpdate("{\"available\": true, \"versionCode\": 143, \"versionName\": \"1.4.3\","
                + " \"apkUrl\": \"https://updates.example/download/selvania-1.4.3.apk\", \"notes\": \"Faster posters.\"}");
        // Even with 1.4.3 muted, a check started from this row still shows the offer dialog.
        prefs().edit().putString("update_muted_version", "1.4.3").apply();
        click(activity, R.id.checkUpdatesRow);
        waitUntil(() -> dialog() != null && dialog().isShowing());
        // The expected message is the formatted offer line, then a blank line, then the release
        // notes.
        assertEquals(activity.getString(R.string.update_available_msg_fmt, "1.4.3") + "\n\nFaster posters.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void threeQuickTapsOnTheVersionOpenTheEasterEggWithItsMusic() throws Exception {
        // Every MediaPlayer the screen creates hands its shadow to this list, and each source
        // reports 60000 ms of media with no preparation delay, so the player can be prepared and
        // started.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SettingsActivity activity = open();
        click(activity, R.id.versionRow);
        click(activity, R.id.versionRow);
        activity.lastTapTime -= 3000; // a pause of 3 s before the next tap: the count starts over
        click(activity, R.id.versionRow);
        click(activity, R.id.versionRow);
        // Two taps, then a pause, then two more: neither run reaches three quick taps, so no
        // dialog is shown yet.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The fifth tap makes three quick taps in a row since the pause, which opens the dialog.
        click(activity, R.id.versionRow);
        ArrayList<View> title = new ArrayList<>();
        dialog().getWindow().getDecorView().findViewsWithText(title, activity.getString(R.string.super_milan_mode),
                View.FIND_VIEWS_WITH_TEXT);
        assertTrue(dialog().isShowing());
        // The image is the first child of the title's parent; waiting for its drawable lets an
        // asynchronous load finish first.
        ImageView hero = (ImageView) ((ViewGroup) title.get(0).getParent()).getChildAt(0);
        waitUntil(() -> hero.getDrawable() != null);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Closing the dialog must release the music, which leaves the player in the END state.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog().isShowing());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
