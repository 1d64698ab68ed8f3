/*
 * Robolectric tests check where LauncherActivity sends the user, based on the remote config that
 * StandInServer serves: the forced update screen, the lock screen or BrowseActivity. Before each
 * test the server is started and RemoteConfigStore's cached config is cleared. routeFromLauncher
 * launches the app and polls the main looper until an activity has been started. config() builds a
 * JSON body with the lock on at generation 4 and an empty update URL, and each test appends its
 * own fields. LockActivity is then built from the routed intent to test passwords.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import org.selvania.player.R;

import stubs.StandInServer;
import unnamed.AppConfig;
import unnamed.RemoteConfigStore;

@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {
    @Before
    public void resetConfig() throws Exception {
        StandInServer.start();
        // Clearing the cache makes each launch depend on what this test sets rather than on a
        // config left by an earlier test.
        RemoteConfigStore.INSTANCE.setCached(null);
    }

    // Launches the app and waits for the gate to start the next screen.
    private static Intent routeFromLauncher() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // Up to 250 rounds of a 20 ms sleep and a looper idle, about five seconds, give the
        // background fetch time to post its route; if nothing was started, the method returns
        // null.
        for (int i = 0; i < 250 && shadowOf(launcher).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static String config(String fields) {
        // Extra fields are appended after the update URL, so each must begin with a comma, as in
        // ", \"min_version_code\": 143".
        return "{\"lock_enabled\": true, \"lock_generation\": 4, \"force_update_url\": \"\"" + fields + "}";
    }

    @Test
    public void versionBelowTheConfigMinimumRoutesToForcedUpdate() throws Exception {
        // The minimum of 143 must be above the app's version code, while 142 in the next test must
        // not be.
        StandInServer.setConfig(config(", \"min_version_code\": 143"));
        assertEquals(ForceUpdateActivity.class.getName(), routeFromLauncher().getComponent().getClassName());
    }

    @Test
    public void lockedAppRoutesToTheLockScreenAndRefusesAWrongPassword() throws Exception {
        StandInServer.setConfig(config(", \"min_version_code\": 142"));
        Intent next = routeFromLauncher();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        // The lock screen is built from the routed intent, so it receives whatever the launcher
        // put on that intent.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, next).setup().get();
        lock.binding.passwordInput.setText("not the password");
        lock.binding.unlockButton.performClick();
        assertEquals(lock.getString(R.string.lock_error_invalid), lock.binding.passwordLayout.getError().toString());
        assertEquals(lock.getString(R.string.lock_toast_identify), ShadowToast.getTextOfLatestToast());
        // A wrong password shows the field error and a toast, keeps the screen open and leaves the
        // typed text in place.
        assertFalse(lock.isFinishing());
        assertEquals("not the password", lock.binding.passwordInput.getText().toString());
    }

    @Test
    public void passwordWithAServedHashUnlocksTheGenerationAndOpensBrowse() throws Exception {
        // SHA-256 of "open sesame", as lowercase hex.
        StandInServer.setConfig(config(", \"lock_pass_hashes\": "
                + "[\"41ef4bb0b23661e66301aac36066912dac037827b4ae63a7b1165a5aa93ed4eb\"]"));
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, routeFromLauncher()).setup().get();
        lock.binding.passwordInput.setText("open sesame");
        lock.binding.unlockButton.performClick();
        assertEquals(BrowseActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
        // Unlocking stores the config's lock_generation, 4 here, as unlocked_generation in
        // app_lock; with that value stored, the next launch below goes straight to browsing.
        assertEquals(4, lock.getSharedPreferences("app_lock", 0).getInt("unlocked_generation", -1));
        // The next launch passes the lock.
        assertEquals(BrowseActivity.class.getName(), routeFromLauncher().getComponent().getClassName());
    }

    @Test
    public void updateButtonOpensTheConfigUrlOrTheFixedAddressWhenBlank() {
        // Each case pairs a configured update URL with the address expected; a URL of a single
        // space counts as blank and falls back to the fixed address.
        String[][] cases = {{"https://updates.example/download", "https://updates.example/download"},
                {" ", "https://player.example"}};
        for (String[] c : cases) {
            // The AppConfig is placed in the store's cache before the screen is built; its sixth
            // argument carries the case's update URL.
            RemoteConfigStore.INSTANCE.setCached(new AppConfig(true, 0, Collections.emptyList(), 999, "", c[0],
                    false, "", 0L, ""));
            Activity screen = Robolectric.buildActivity(ForceUpdateActivity.class).setup().get();
            screen.findViewById(R.id.updateButton).performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(c[1], opened.getDataString());
        }
    }

    @Test
    public void failedFetchFallsBackToTheSavedConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The saved config has the lock off and a minimum of 500; with setConfig(null) the fetch
        // fails, so reaching the update screen shows the saved values were used.
        context.getSharedPreferences("remote_config_cache", 0).edit()
                .putBoolean("lock_enabled", false).putInt("min_version_code", 500).apply();
        StandInServer.setConfig(null);
        assertEquals(ForceUpdateActivity.class.getName(), routeFromLauncher().getComponent().getClassName());
    }
}
