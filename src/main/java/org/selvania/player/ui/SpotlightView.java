/*
 * Dims the whole view and cuts a rounded hole at targetRect, framed by a steady white ring and a
 * second ring that grows outward and fades as progress goes from 0 to 1. The constructor scales
 * both stroke widths and the pulse distance by screen density and builds a repeating 0-to-1
 * animator whose listener is an AnimationUpdateHandler. onDraw reads progress and cornerRadius on
 * every frame and draws nothing beyond the background while targetRect is empty.
 */
package org.selvania.player.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import unnamed.AnimationUpdateHandler;

public final class SpotlightView extends FrameLayout {

    public final Paint clearPaint;
    public final Paint ringPaint;
    public final Paint glowPaint;
    public final ValueAnimator pulseAnimator;

    public RectF targetRect = new RectF();
    public float progress;
    public static final int STATE_IDLE = 0;
    public float cornerRadius;
    public final float pulseSpacing;

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        float density = getResources().getDisplayMetrics().density;

        // Clears the target area so the highlighted content shows through the overlay.
        Paint paint1 = new Paint(1);
        // CLEAR writes transparent pixels, erasing the dim backdrop inside the hole instead of
        // painting over it.
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clearPaint = paint1;
        Paint paint2 = new Paint(1);
        paint2.setColor(-1);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2.0f * density);
        this.ringPaint = paint2;
        Paint paint3 = new Paint(1);
        paint3.setColor(-1);
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeWidth(2.5f * density);
        this.glowPaint = paint3;
        // The glow ring moves out by up to 16 dp, reached when progress is 1.
        this.pulseSpacing = density * 16.0f;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(1500L);
        // -1 is ValueAnimator.INFINITE, so the pulse repeats until cancelled.
        animator.setRepeatCount(-1);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new AnimationUpdateHandler(3, this));
        this.pulseAnimator = animator;
        // FrameLayout skips onDraw by default; without this the hole and rings would never be
        // drawn.
        setWillNotDraw(false);
        // Type 2 is a hardware layer, so CLEAR erases pixels in this view's own layer rather than
        // punching through to whatever lies under the window.
        setLayerType(2, null);
        // The B3 alpha byte is 179 of 255, about a 70 percent black backdrop.
        setBackgroundColor(Color.parseColor("#B3000000"));
    }

    @Override
    public final void onDetachedFromWindow() {
        // The animator repeats forever, so it is cancelled here to stop frame updates once the
        // view leaves the window.
        this.pulseAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        if (this.targetRect.isEmpty()) return;
        // Outward growth in pixels; with density 2 and progress 0.5 this is 0.5 * 32 = 16 px on
        // every side.
        float f = this.progress * this.pulseSpacing;
        Paint paint = this.glowPaint;
        // Alpha falls linearly from 180 at progress 0 to 0 at progress 1, so progress 0.5 gives
        // 90; coerceIn keeps it within 0..255 if progress ever leaves 0..1.
        paint.setAlpha(RangesKt.coerceIn((int) ((1.0f - this.progress) * 180.0f), 0, 255));
        RectF rectF = new RectF(this.targetRect.left - f, this.targetRect.top - f, this.targetRect.right + f, this.targetRect.bottom + f);
        // Growing the radius by the same amount keeps the outer ring's corners concentric with the
        // hole.
        float f2 = this.cornerRadius + f;
        canvas.drawRoundRect(rectF, f2, f2, paint);
        RectF rectF2 = this.targetRect;
        float f3 = this.cornerRadius;
        // The order matters: the hole is cleared after the glow and before the white ring, because
        // the ring's stroke straddles the hole's edge and clearing afterwards would erase its
        // inner half.
        canvas.drawRoundRect(rectF2, f3, f3, this.clearPaint);
        RectF rectF3 = this.targetRect;
        float f4 = this.cornerRadius;
        canvas.drawRoundRect(rectF3, f4, f4, this.ringPaint);
    }
}
