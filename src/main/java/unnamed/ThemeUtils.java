/*
 * Reads colors and attributes from a Context's theme for widgets. getDisabledColor builds on the
 * other two lookups: it uses the disabled state of the attribute's color state list when that list
 * is stateful, otherwise it fades the plain theme color by the theme's disabledAlpha. Every
 * TypedArray obtained here is recycled in a finally block, even when a lookup throws.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import org.selvania.player.R;

public abstract class ThemeUtils {
    public static final ThreadLocal tlTypedValue = new ThreadLocal();
    /**
     * The negative attribute id selects the state where enabled is not set.
     */
    public static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    public static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public static final int[] EMPTY_STATE_SET = new int[0];
    /**
     * Serves as the one-attribute list for obtainStyledAttributes; each lookup overwrites its
     * single entry before use.
     */
    public static final int[] TMP_STATE_ARRAY = new int[1];

    public static void checkAppCompatTheme(View view, Context context) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(StyleableAttrs.APP_COMPAT_THEME);
        try {
            // Only logs an error when the theme lacks windowActionBar; nothing is thrown and the
            // view is left as it is.
            if (!obtainStyledAttributes.hasValue(R.styleable.AppCompatTheme_windowActionBar)) {
                Log.e("ThemeUtils", "View " + view.getClass() + " is an AppCompat widget that can only be used with a Theme.AppCompat theme (or descendant).");
            }
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    public static int getDisabledColor(Context context, int i) {
        ColorStateList themeColorStateList = getThemeColorStateList(context, i);
        if (themeColorStateList != null && themeColorStateList.isStateful()) {
            return themeColorStateList.getColorForState(DISABLED_STATE_SET, themeColorStateList.getDefaultColor());
        }
        // One TypedValue per thread is created lazily and reused for resolving disabledAlpha.
        ThreadLocal threadLocal = tlTypedValue;
        TypedValue typedValue = (TypedValue) threadLocal.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            threadLocal.set(typedValue);
        }
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, typedValue, true);
        float f = typedValue.getFloat();
        int themeColor = getThemeColor(context, i);
        // Example: a theme color with alpha 255 and a disabledAlpha of 0.5 gives round(127.5) =
        // 128 as the new alpha; the RGB channels are kept.
        return ColorUtils.setAlphaComponent(themeColor, Math.round(Color.alpha(themeColor) * f));
    }

    public static int getThemeColor(Context context, int i) {
        int[] attrs = TMP_STATE_ARRAY;
        attrs[0] = i;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, attrs);
        try {
            // Returns 0 when the attribute has no color in the theme.
            return obtainStyledAttributes.getColor(0, 0);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    public static ColorStateList getThemeColorStateList(Context context, int i) {
        int[] attrs = TMP_STATE_ARRAY;
        attrs[0] = i;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, attrs);
        try {
            if (obtainStyledAttributes.hasValue(0)) {
                // A resource reference is loaded through AppCompatResources first; with no
                // reference, or a null result, the TypedArray's own getColorStateList is the
                // fallback, which returns null when the attribute is undefined.
                int resourceId = obtainStyledAttributes.getResourceId(0, 0);
                if (resourceId != 0) {
                    ColorStateList loadColorStateList = AppCompatResources.getColorStateList(context, resourceId);
                    if (loadColorStateList != null) {
                        return loadColorStateList;
                    }
                }
            }
            return obtainStyledAttributes.getColorStateList(0);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }
}
