/*
 * Sends bug reports from the Settings dialog to StandInServer and checks both the toasts and what
 * the server recorded. A report with padded text is posted trimmed. A blank one sends nothing and
 * shows no toast. A refused one shows the failure toast and leaves bugReports empty.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.selvania.player.ui.Waits.waitUntil;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.selvania.player.R;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BugReportTest {
    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
    }

    // Presses Send in the Settings bug report dialog with the given text typed.
    private static SettingsActivity send(String text) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.bugReportRow).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Types into the dialog's first EditText, found with SettingsActivityTest's views helper,
        // then presses the positive button.
        SettingsActivityTest.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test
    public void aReportIsPostedAndThanked() throws Exception {
        SettingsActivity activity = send("  The poster row froze.  ");
        waitUntil(() -> activity.getString(R.string.bug_report_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StandInServer.bugReports.size());
        // The posted body is JSON whose notes field holds the text with its surrounding spaces
        // trimmed.
        assertTrue(StandInServer.bugReports.get(0).contains("\"notes\":\"The poster row froze.\""));
    }

    @Test
    public void anEmptyReportSendsNothingAndAFailingServerIsTold() throws Exception {
        send("   ");
        // Whitespace-only text shows no toast at all, checked right after the click without
        // waiting.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // From here on the server refuses reports.
        StandInServer.setBugReportsTaken(false);
        SettingsActivity activity = send("Crash on start");
        waitUntil(() -> activity.getString(R.string.bug_report_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A refused report is not kept, so the list is still empty after the failure toast.
        assertTrue(StandInServer.bugReports.isEmpty());
    }
}
