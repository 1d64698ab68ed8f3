/*
 * Shared click handler for launcher buttons, where kind chooses the action. Kind 0 calls open() on
 * the bound root view, 1 shows a dialog for pasting a URL, 2 starts SettingsActivity, and any
 * other value starts AboutActivity. Each branch first null-checks the activity and then works only
 * through it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.R;
import org.selvania.player.ui.AboutActivity;
import org.selvania.player.ui.LauncherActivity;
import org.selvania.player.ui.SettingsActivity;

public final class LauncherClickListener implements View.OnClickListener {
    public final LauncherActivity activity;
    public final int kind;

    public LauncherClickListener(LauncherActivity launcherActivity, int kind) {
        this.kind = kind;
        this.activity = launcherActivity;
    }

    @Override
    public final void onClick(View view) {
        LauncherActivity launcherActivity = this.activity;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(launcherActivity, "this$0");
                LauncherBinding launcherBinding = launcherActivity.binding;
                if (launcherBinding != null) {
                    // The binding is assigned elsewhere; if it is still null, the click throws
                    // instead of opening.
                    launcherBinding.root.open();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    // Unreachable, because the helper above always throws.
                    throw null;
                }
            }
            case 1: {
                Intrinsics.checkNotNullParameter(launcherActivity, "this$0");
                // Inflated with no parent and not attached, because the AlertDialog takes the view
                // through setView.
                View dialogView = launcherActivity.getLayoutInflater().inflate(R.layout.dialog_paste_url, null, false);
                EditText urlInput = (EditText) dialogView.findViewById(R.id.urlInput);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(launcherActivity);
                alertDialogBuilder.setTitle(R.string.paste_url_title);
                // The positive button hands the input field to SettingsDialogClickListener with
                // kind 2; cancel has no listener and only dismisses the dialog.
                alertDialogBuilder.setView(dialogView).setPositiveButton(R.string.play, new SettingsDialogClickListener(urlInput, 2, launcherActivity)).setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(launcherActivity, "this$0");
                // ActivityLauncher.start receives the activity and an explicit intent for the
                // target screen.
                ActivityLauncher.start(launcherActivity, new Intent(launcherActivity, SettingsActivity.class));
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(launcherActivity, "this$0");
                ActivityLauncher.start(launcherActivity, new Intent(launcherActivity, AboutActivity.class));
                return;
            }
        }
    }
}
