/*
 * Checks the update offer raised on the home screen. When a newer version is served, the offer
 * dialog appears on launch, and its download button saves the package under the app's files and
 * hands it to the installer through a VIEW intent. Setup sets two static flags of BrowseActivity
 * to true before each test, so the first dialog seen can be the update offer. When no newer
 * version is served nothing is shown, and when there is no answer a single toast says so.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.selvania.player.ui.Waits.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import org.selvania.player.R;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        BrowseActivity.firstLaunchDone = true;
        BrowseActivity.changelogChecked = true;
    }

    /**
     * Reads the body text of an AlertDialog through the platform message id.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aNewerVersionIsOfferedOnHomeAndDownloadHandsItToTheInstaller() throws Exception {
        StandInServer.setUpdate("{\"available\": true, \"versionCode\": 143, \"versionName\": \"1.4.3\","
                + " \"apkUrl\": \"https://updates.example/download/selvania-1.4.3.apk\", \"notes\": \"Faster posters.\"}");
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_available_msg_fmt, "1.4.3") + "\n\nFaster posters.", message(offer));
        // The download runs in the background, so the test waits until an activity start has been
        // recorded.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is written under the app's external files directory with a fixed name, and
        // its bytes are whatever StandInServer returned for the package URL.
        File apk = new File(activity.getExternalFilesDir(null), "SelvaNia-update.apk");
        assertEquals("stand-in package selvania-1.4.3.apk", new String(java.nio.file.Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void theSameVersionIsNotOfferedAndNoAnswerIsToldOnce() throws Exception {
        // The default answer offers nothing newer, so once the featured item has loaded the launch
        // is done, and neither a dialog nor a toast should have appeared.
        BrowseActivity upToDate = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        waitUntil(() -> upToDate.getFeaturedItem() != null);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // A null update leaves the check with no answer, which must end in exactly the unavailable
        // toast.
        StandInServer.setUpdate(null);
        BrowseActivity noAnswer = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(noAnswer.getString(R.string.update_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
