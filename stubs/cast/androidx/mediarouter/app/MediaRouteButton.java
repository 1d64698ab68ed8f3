// Stand-in for androidx.mediarouter.app.MediaRouteButton (androidx.mediarouter is not served; see README).
package androidx.mediarouter.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The cast button: a plain button with the word "Cast"; with no device to pick, a click does nothing. */
public class MediaRouteButton extends Button {
    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Cast");
    }
}
