/*
 * Drives the app under Robolectric the way a real launch would. Each screen is built through its
 * full lifecycle and given time to settle. It is then replaced by whatever activity it asked to
 * start, until a screen starts nothing. The last screen's decor view is walked for texts and
 * content descriptions that are on screen, then drawn into an ARGB bitmap, which relies on the
 * native graphics mode set on the class.
 */
package org.selvania.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.StandInServer;

/**
 * The start command's host (README): starts the stand-in server, launches the app as Android's
 * launcher would, lets it route, then prints the screen it shows with its visible texts and saves a
 * screenshot to target/start.png.
 * It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // Each pass builds the screen named by the previous intent, so a screen that only routes
        // hands on to the next one; the loop stops at the first screen that starts no other
        // activity.
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Settling comes before reading the next started activity, because a screen may only
            // decide where to route after background work or posted messages have run.
            settle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Showing: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view has been laid out by setup(), so its width and height size the bitmap.
        // PNG is lossless, so the quality of 100 does not change the output.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    // Lets background work finish and the main thread run what it posts.
    private static void settle() throws InterruptedException {
        // Twenty rounds of a 50 ms real sleep and 100 ms of idled looper time make about one
        // second of wall time and two seconds of posted-task time. The sleep lets worker threads
        // run; idleFor then runs what they posted and moves the paused main looper's clock on.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void printTexts(View view) {
        // A hidden view, or one with no part on screen (getGlobalVisibleRect returns false), is
        // skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // A TextView with text prints as text. Any other view with a content description, such as
        // an icon button, prints as a button. Children are walked either way.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  button: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
