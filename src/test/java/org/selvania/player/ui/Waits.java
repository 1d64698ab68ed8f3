package org.selvania.player.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.media3.common.Player;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets the main looper and the stand-in's answers run until a screen gets where a test needs it. */
final class Waits {
    private Waits() {
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the player is ready and past [positionMs]. */
    static void waitUntilPlayedPast(PlayerActivity activity, long positionMs) throws InterruptedException {
        waitUntil(() -> activity.player != null
                && activity.player.getPlaybackState() >= Player.STATE_READY
                && activity.player.getCurrentPosition() > positionMs);
    }
}
