/*
 * Robolectric tests start LauncherActivity as the launcher would and check its first screen: the
 * backdrop appears after background decoding, the toolbar's navigation button opens the drawer,
 * and the paste-URL dialog refuses an empty URL. The asynchronous steps are advanced by hand,
 * either by sleeping and idling the main looper or by stepping the clock frame by frame.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import org.selvania.player.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private static LauncherActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    @Test
    public void startsWithItsViewsAndShowsTheBackdrop() throws InterruptedException {
        LauncherActivity activity = launch();
        assertEquals(View.VISIBLE, activity.binding.pasteUrlButton.getVisibility());
        // The backdrop is decoded on IO, then shown back on the main thread.
        for (int i = 0; i < 100 && activity.binding.backdropCard.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.binding.backdropCard.getVisibility());
        assertTrue(activity.binding.backdropImage.getDrawable() != null);
    }

    @Test
    public void navigationButtonOpensTheDrawer() {
        LauncherActivity activity = launch();
        ArrayList<View> found = new ArrayList<>();
        // The navigation button has no id here, so it is found by its content description, the
        // open_menu string.
        activity.binding.toolbar.findViewsWithText(found, activity.getString(R.string.open_menu),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((ImageButton) found.get(0)).performClick();
        // The drawer slides in over frames; each frame's draw pass moves it on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms give about one second of frames for the slide to finish.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(activity.binding.root.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void playWithAnEmptyUrlShowsTheEmptyUrlNotice() {
        LauncherActivity activity = launch();
        activity.binding.pasteUrlButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is pressed with the URL field left untouched.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.empty_url),
                View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the window must show the empty URL text.
        assertEquals(1, found.size());
        // Draining every started intent checks that none of them went to PlayerActivity; other
        // screens the launcher routes to are allowed.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertTrue(!started.getComponent().getClassName().equals(PlayerActivity.class.getName()));
        }
    }
}
