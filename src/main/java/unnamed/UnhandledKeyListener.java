/*
 * Receives key events that no view in the hierarchy handled, through the View callback available
 * from API 28.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {
	@Override
	public final boolean onUnhandledKeyEvent(View view, KeyEvent event) {
		throw null;
	}
}
