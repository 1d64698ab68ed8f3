/*
 * Runs on every global layout pass and, by kind, either invokes a stored callback (kinds 0 and 1)
 * or calls updateLayout on a settings activity (any other kind). The target must have the type its
 * kind expects, or the cast throws. checkNotNullParameter rejects a null target before anything is
 * invoked, so a null target fails on the first layout pass rather than at construction.
 */
package unnamed;

import android.view.ViewTreeObserver;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.ui.SettingsActivity;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object target;

    public LayoutListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        Object updateCallback = target;

        switch (kind) {
            case 0 -> {
                Function0 updateChangelogIndicator = (Function0) updateCallback;

                Intrinsics.checkNotNullParameter(updateChangelogIndicator, "$updateChangelogIndicator");
                updateChangelogIndicator.invoke();
            }
            case 1 -> {
                Function0 updateMainIndicator = (Function0) updateCallback;

                Intrinsics.checkNotNullParameter(updateMainIndicator, "$updateMainIndicator");
                updateMainIndicator.invoke();
            }
            default -> {
                SettingsActivity activity = (SettingsActivity) updateCallback;

                Intrinsics.checkNotNullParameter(activity, "");
                activity.updateLayout();
            }
        }
    }
}
