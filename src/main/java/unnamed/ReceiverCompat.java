/*
 * Forwards to Context.registerReceiver with a permission, a handler and export flags, and returns
 * the matching sticky Intent, or null if there is none.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public abstract class ReceiverCompat {

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver,
                                                IntentFilter filter, String broadcastPermission, Handler handler,
                                                int exportedOrNotFlags) {
        return context.registerReceiver(receiver, filter, broadcastPermission, handler, exportedOrNotFlags);
    }

}
