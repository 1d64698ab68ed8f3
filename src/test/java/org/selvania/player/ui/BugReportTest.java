package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.selvania.player.ui.Waits.waitUntil;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import org.selvania.player.R;

import stubs.StandInServer;
import unnamed.SettingsDialogClickListener;

@RunWith(RobolectricTestRunner.class)
public class BugReportTest {
    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
    }

    // Presses Send in the bug report dialog with the given text typed, on a screen that stays open.
    private static SearchActivity send(String text) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = new EditText(activity);
        input.setText(text);
        new SettingsDialogClickListener(input, 0, activity).onClick(null, 0);
        return activity;
    }

    @Test
    public void aReportIsPostedAndThanked() throws Exception {
        SearchActivity activity = send("  The poster row froze.  ");
        waitUntil(() -> activity.getString(R.string.bug_report_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StandInServer.bugReports.size());
        assertTrue(StandInServer.bugReports.get(0).contains("\"notes\":\"The poster row froze.\""));
    }

    @Test
    public void anEmptyReportSendsNothingAndAFailingServerIsTold() throws Exception {
        send("   ");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        StandInServer.setBugReportsTaken(false);
        SearchActivity activity = send("Crash on start");
        waitUntil(() -> activity.getString(R.string.bug_report_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandInServer.bugReports.isEmpty());
    }
}
