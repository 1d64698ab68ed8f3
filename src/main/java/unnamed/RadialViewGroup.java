/*
 * Circular ConstraintLayout whose background is a MaterialShapeDrawable with every corner at half
 * the size, filled white by default. Subclasses lay out their children in initLayout. It runs once
 * after inflation, and again through a posted runnable whenever a child is added or removed while
 * a Handler is attached.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.selvania.player.R;

public abstract class RadialViewGroup extends ConstraintLayout {

  public final MaterialShapeDrawable background;

  public int dimension;

  public final Runnable updateRunnable;

  public RadialViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs, R.attr.materialClockStyle);
    LayoutInflater.from(context).inflate(R.layout.material_radial_view_group, this);
    MaterialShapeDrawable drawable = new MaterialShapeDrawable();
    this.background = drawable;
    // every corner is rounded to half of the size, giving a circle
    RelativeCornerSize cornerSize = new RelativeCornerSize(0.5f);
    ShapeAppearanceModel.Builder builder = drawable.getShapeAppearanceModel().toBuilder();
    builder.setTopLeftCornerSize(cornerSize);
    builder.setTopRightCornerSize(cornerSize);
    builder.setBottomRightCornerSize(cornerSize);
    builder.setBottomLeftCornerSize(cornerSize);
    drawable.setShapeAppearanceModel(builder.build());
    drawable.setFillColor(ColorStateList.valueOf(-1));
    this.setBackground(drawable);
    int[] styleableAttrs = R.styleable.RadialViewGroup;
    // Index 0 of the styleable array gives dimension, defaulting to 0 when absent; the array is
    // recycled once the value has been read.
    TypedArray array = context.obtainStyledAttributes(attrs, styleableAttrs, R.attr.materialClockStyle, 0);
    int size = array.getDimensionPixelSize(0, 0);
    this.dimension = size;
    // The runnable is created once so that removeCallbacks can match the same instance that was
    // posted earlier.
    Runnable runnable = this::initLayout;
    this.updateRunnable = runnable;
    array.recycle();
  }

  public final void addView(View view, int index, ViewGroup.LayoutParams params) {
    super.addView(view, index, params);
    // ConstraintLayout constraints refer to children by id, so a child without one gets a
    // generated id.
    if(view.getId() == -1) {
      view.setId(View.generateViewId());
    }

    // getHandler returns null while the view is not attached; no relayout is posted then.
    Handler handler = this.getHandler();
    if(handler != null) {
      Runnable runnable = this.updateRunnable;
      // Removing before posting collapses several adds or removes in a row into a single later
      // initLayout call.
      handler.removeCallbacks(runnable);
      handler.post(runnable);
    }
  }

  public abstract void initLayout();

  public final void onFinishInflate() {
    super.onFinishInflate();
    this.initLayout();
  }

  public final void onViewRemoved(View view) {
    super.onViewRemoved(view);
    Handler handler = this.getHandler();
    if(handler != null) {
      Runnable runnable = this.updateRunnable;
      handler.removeCallbacks(runnable);
      handler.post(runnable);
    }
  }

  /**
   * Recolours the drawable's fill instead of replacing the background, so the circular shape is
   * kept.
   */
  public final void setBackgroundColor(int color) {
    this.background.setFillColor(ColorStateList.valueOf(color));
  }
}
