package unnamed;

import android.graphics.SurfaceTexture;

public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

   public final JJ owner;

   public FrameAvailableListener(final JJ owner) {
      this.owner = owner;
   }

   @Override
   public final void onFrameAvailable(final SurfaceTexture texture) {
      this.owner.m.set(true);
   }
}
