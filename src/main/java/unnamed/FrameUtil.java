/*
 * Runs a Runnable once on the next display frame through the calling thread's Choreographer,
 * ignoring the frame time.
 */
package unnamed;

import android.view.Choreographer;

public abstract class FrameUtil {
    public static void postFrame(Runnable runnable) {
        // Choreographer.getInstance is per thread and needs a thread that has a Looper.
        Choreographer choreographer = Choreographer.getInstance();
        choreographer.postFrameCallback(frameTimeNanos -> runnable.run());
    }
}
