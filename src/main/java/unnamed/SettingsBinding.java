/*
 * Inflates the settings layout with no parent and looks up its seven switches once, keeping the
 * root and each switch as final fields so the settings screen reads them without further lookups.
 * The private constructor means instances come only from inflate, and the caller must attach root
 * itself.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import org.selvania.player.R;

/** View binding of layout activity_settings. */
public final class SettingsBinding {
    public final View root;
    public final CompoundButton darkModeSwitch;
    public final CompoundButton autoPlaySwitch;
    public final CompoundButton subtitlesSwitch;
    public final CompoundButton hardwareDecodeSwitch;
    public final CompoundButton wifiOnlySwitch;
    public final CompoundButton notificationsSwitch;
    public final CompoundButton analyticsSwitch;

    private SettingsBinding(View root) {
        this.root = root;
        // findViewById gives null for an id absent from the layout, so a missing switch leaves its
        // field null instead of failing here.
        this.darkModeSwitch = root.findViewById(R.id.darkModeSwitch);
        this.autoPlaySwitch = root.findViewById(R.id.autoPlaySwitch);
        this.subtitlesSwitch = root.findViewById(R.id.subtitlesSwitch);
        this.hardwareDecodeSwitch = root.findViewById(R.id.hardwareDecodeSwitch);
        this.wifiOnlySwitch = root.findViewById(R.id.wifiOnlySwitch);
        this.notificationsSwitch = root.findViewById(R.id.notificationsSwitch);
        this.analyticsSwitch = root.findViewById(R.id.analyticsSwitch);
    }

    public static SettingsBinding inflate(LayoutInflater inflater) {
        return new SettingsBinding(inflater.inflate(R.layout.activity_settings, null, false));
    }
}
