/*
 * Reacts to a checked-state change in one of two ways, chosen by an integer kind. Kind 0 casts the
 * target to a Chip and forwards nothing. Any other kind saves the new state as the subtitle
 * background flag in the app's private preferences and reapplies the subtitle style on the player
 * activity. It then refreshes subtitles only when some are active.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.ui.PlayerActivity;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public CheckedChangeDispatcher(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean checked) {
        KeyEvent.Callback target = this.target;
        // Every kind other than 0 takes the default branch, so the target must then be a
        // PlayerActivity or the cast throws ClassCastException.
        switch (this.kind) {
            case 0 -> {
                Chip chip = (Chip) target;
                // Material keeps the chip's own listener private, so there is none to forward to.
                CompoundButton.OnCheckedChangeListener listener = null;
                if (listener != null) {
                    listener.onCheckedChanged(cb, checked);
                }
            }
            default -> {
                PlayerActivity activity = (PlayerActivity) target;
                SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
                // apply() writes to disk asynchronously, but the in-memory preferences already
                // hold the new value when the style is reapplied on the next line.
                prefs.edit().putBoolean("subtitle_bg", checked).apply();
                activity.applySubtitleStyle();
                if (activity.hasActiveSubtitles()) {
                    activity.refreshSubtitles();
                }
            }
        }
    }
}
