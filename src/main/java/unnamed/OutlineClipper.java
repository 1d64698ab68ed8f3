/*
 * Turns a shape model and a bounds rectangle into a clip path that subclasses apply to a view, and
 * subclasses report whether clipping is supported.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapeAppearancePathProvider;

public abstract class OutlineClipper {
   public RectF bounds = new RectF();
   public ShapeAppearanceModel clipTarget;
   public final Path clipPath = new Path();
   public boolean clipDirty = false;
   public boolean hasClipPath = false;

   public final void updateClipPath() {
      RectF bounds = this.bounds;
      // Inverted bounds, with left past right or top below bottom, leave clipPath unchanged, and
      // so does a null clipTarget.
      if (bounds.left <= bounds.right && bounds.top <= bounds.bottom) {
         ShapeAppearanceModel clipTarget = this.clipTarget;
         if (clipTarget != null) {
            // Scale 1.0 keeps the shape at its own size within bounds, and the outline is written
            // into the reused clipPath.
            ShapeAppearancePathProvider.getInstance().calculatePath(clipTarget, 1.0F, bounds, null, this.clipPath);
         }
      }
   }

   public abstract void clipView(View view);

   public abstract boolean isClipSupported();
}
