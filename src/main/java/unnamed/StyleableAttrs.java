/*
 * Holds fixed arrays of attribute ids, plus the app's AppCompatTheme styleable. When one is passed
 * to obtainStyledAttributes, each value's index in the TypedArray returned is its position in the
 * array, so entries must keep their order.
 */
package unnamed;

import org.selvania.player.R;

public abstract class StyleableAttrs {
    public static final int[] stateAttrs = {16843173, 16843551, 16844359, 2130968624, 2130969257};
    public static final int[] shapeAttrs = {2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152};
    public static final int[] colorAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969144, 2130969153, 2130969154, 2130969155, 2130969912};
    public static final int[] sizeAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] layoutAttrs = {16843173, 16844052};
    public static final int[] APP_COMPAT_THEME = R.styleable.AppCompatTheme;
}
