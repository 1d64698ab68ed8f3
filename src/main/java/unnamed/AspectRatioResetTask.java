package unnamed;

import androidx.media3.ui.AspectRatioFrameLayout;

/**
 * A {@link Runnable} posted for an {@link AspectRatioFrameLayout}; running it clears the pending
 * flag.
 */
public final class AspectRatioResetTask implements Runnable {
  public final AspectRatioFrameLayout aspectRatioLayout;
  public boolean pending;

  public AspectRatioResetTask(AspectRatioFrameLayout layout) {
    aspectRatioLayout = layout;
  }

  @Override
  public final void run() {
    pending = false;
  }
}
