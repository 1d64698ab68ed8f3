// Stand-in for com.google.android.gms.cast.TextTrackStyle (play-services-cast is not served; see README).
package com.google.android.gms.cast;

/** How the receiver draws text tracks (subtitles): scale, colours, window and edge. */
public class TextTrackStyle {
    public static final int WINDOW_TYPE_NONE = 0;
    public static final int EDGE_TYPE_OUTLINE = 1;

    private float fontScale = 1.0f;
    private int foregroundColor;
    private int backgroundColor;
    private int windowColor;
    private int windowType;
    private int edgeType;
    private int edgeColor;

    public float getFontScale() {
        return fontScale;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getWindowColor() {
        return windowColor;
    }

    public void setWindowColor(int windowColor) {
        this.windowColor = windowColor;
    }

    public int getWindowType() {
        return windowType;
    }

    /**
     * This setter and setEdgeType keep any value as given. The library's setters for window and
     * edge type throw IllegalArgumentException for a value outside their defined types.
     */
    public void setWindowType(int windowType) {
        this.windowType = windowType;
    }

    public int getEdgeType() {
        return edgeType;
    }

    public void setEdgeType(int edgeType) {
        this.edgeType = edgeType;
    }

    public int getEdgeColor() {
        return edgeColor;
    }

    public void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
    }
}
