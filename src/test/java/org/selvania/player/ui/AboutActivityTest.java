/*
 * Clicks the launcher's about item, checks that it starts AboutActivity, and builds that screen
 * from the very intent that was started. The screen must show the version line and the changelog
 * string resource.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.selvania.player.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void theLauncherOpensAboutWhichShowsTheVersionAndTheChangelog() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Clears anything started during the launcher's setup, so the next started activity read
        // below is the one the click started.
        shadowOf(launcher).clearNextStartedActivities();
        launcher.binding.aboutItem.performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The version line has the form "Version name (code)", here name 1.4.2 and code 142.
        assertEquals("Version 1.4.2 (142)", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
        assertEquals(about.getString(R.string.about_changelog_body),
                ((TextView) about.findViewById(R.id.changelogText)).getText().toString());
    }
}
