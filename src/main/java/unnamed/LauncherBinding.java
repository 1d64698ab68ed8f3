/*
 * Inflates layout activity_launcher, whose root is a DrawerLayout, and looks up the toolbar, the
 * backdrop card and image, the paste button and the settings and about items once.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.MaterialToolbar;

import org.selvania.player.R;

/** View binding of layout activity_launcher. */
public final class LauncherBinding {
    public final DrawerLayout root;
    public final MaterialToolbar toolbar;
    public final View backdropCard;
    public final ImageView backdropImage;
    public final View pasteUrlButton;
    public final View settingsItem;
    public final View aboutItem;

    private LauncherBinding(DrawerLayout root) {
        this.root = root;
        this.toolbar = root.findViewById(R.id.toolbar);
        this.backdropCard = root.findViewById(R.id.backdropCard);
        this.backdropImage = root.findViewById(R.id.backdropImage);
        this.pasteUrlButton = root.findViewById(R.id.pasteUrlButton);
        this.settingsItem = root.findViewById(R.id.settingsItem);
        this.aboutItem = root.findViewById(R.id.aboutItem);
    }

    public static LauncherBinding inflate(LayoutInflater inflater) {
        // The cast throws ClassCastException if the layout's root is not a DrawerLayout. The null
        // parent leaves attaching the root to the caller.
        return new LauncherBinding((DrawerLayout) inflater.inflate(R.layout.activity_launcher, null, false));
    }
}
