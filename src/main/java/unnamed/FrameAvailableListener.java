/*
 * Sets the owning SceneRenderer's frameAvailable flag whenever the SurfaceTexture reports a new
 * frame.
 */
package unnamed;

import android.graphics.SurfaceTexture;

public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

   public final SceneRenderer owner;

   public FrameAvailableListener(final SceneRenderer owner) {
      this.owner = owner;
   }

   @Override
   public final void onFrameAvailable(final SurfaceTexture texture) {
      this.owner.frameAvailable.set(true);
   }
}
