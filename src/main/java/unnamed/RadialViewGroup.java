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

import java.util.WeakHashMap;

import org.selvania.player.R;

/**
 * A round container that posts updateRunnable whenever a child is added or removed.
 */
public abstract class RadialViewGroup extends ConstraintLayout {

  public final Hv background;

  public int dimension;

  public final E4 updateRunnable;

  public RadialViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs, R.attr.materialClockStyle);
    LayoutInflater.from(context).inflate(R.layout.material_radial_view_group, this);
    Hv drawable = new Hv();
    this.background = drawable;
    // every corner is rounded to half of the size, giving a circle
    aI cornerSize = new aI(0.5f);
    iL builder = drawable.m.a.e();
    builder.e = cornerSize;
    builder.f = cornerSize;
    builder.g = cornerSize;
    builder.h = cornerSize;
    drawable.setShapeAppearanceModel(builder.a());
    // -1 is 0xFFFFFFFF, opaque white, used as the default fill.
    drawable.l(ColorStateList.valueOf(-1));
    WeakHashMap viewMap = HT.a;
    this.setBackground(drawable);
    int[] styleableAttrs = xG.x;
    TypedArray array = context.obtainStyledAttributes(attrs, styleableAttrs, R.attr.materialClockStyle, 0);
    // Attribute 0 of the styled array; it reads as 0 when unset.
    int size = array.getDimensionPixelSize(0, 0);
    this.dimension = size;
    E4 runnable = new E4(24, this);
    this.updateRunnable = runnable;
    // The TypedArray must not be read after recycle().
    array.recycle();
  }

  public final void addView(View view, int index, ViewGroup.LayoutParams params) {
    super.addView(view, index, params);
    // -1 is View.NO_ID. Each child gets a generated id because ConstraintLayout constraints refer
    // to views by id.
    if(view.getId() == -1) {
      WeakHashMap viewMap = HT.a;
      view.setId(View.generateViewId());
    }

    Handler handler = this.getHandler();
    if(handler != null) {
      E4 runnable = this.updateRunnable;
      // Removing before posting leaves a single pending run, however many changes happen first.
      // getHandler() is null while detached, and then nothing is posted.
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
      E4 runnable = this.updateRunnable;
      handler.removeCallbacks(runnable);
      handler.post(runnable);
    }
  }

  public final void setBackgroundColor(int color) {
    this.background.l(ColorStateList.valueOf(color));
  }
}
