/*
 * Inflates layout activity_lock and looks up its password layout, password field and unlock button
 * once, keeping them in public final fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.selvania.player.R;

/** View binding of layout activity_lock. */
public final class ErrorHolder {
    public final View root;
    public final TextInputLayout passwordLayout;
    public final TextInputEditText passwordInput;
    public final View unlockButton;

    private ErrorHolder(View root) {
        this.root = root;
        this.passwordLayout = root.findViewById(R.id.passwordLayout);
        this.passwordInput = root.findViewById(R.id.passwordInput);
        this.unlockButton = root.findViewById(R.id.unlockButton);
    }

    /**
     * A null parent with false creates the root without a parent's layout parameters, so the
     * caller attaches it, for example through setContentView.
     */
    public static ErrorHolder inflate(LayoutInflater inflater) {
        return new ErrorHolder(inflater.inflate(R.layout.activity_lock, null, false));
    }
}
