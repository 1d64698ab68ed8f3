package unnamed;

import android.view.ViewTreeObserver;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.ui.AboutActivity;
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

                int i = AboutActivity.FLAGS;
                Intrinsics.checkNotNullParameter(updateChangelogIndicator, "$updateChangelogIndicator");
                updateChangelogIndicator.invoke();
            }
            case 1 -> {
                Function0 updateMainIndicator = (Function0) updateCallback;

                int i2 = AboutActivity.FLAGS;
                Intrinsics.checkNotNullParameter(updateMainIndicator, "$updateMainIndicator");
                updateMainIndicator.invoke();
            }
            default -> {
                SettingsActivity activity = (SettingsActivity) updateCallback;

                int i3 = SettingsActivity.FLAGS;
                Intrinsics.checkNotNullParameter(activity, "");
                activity.updateLayout();
            }
        }
    }
}
