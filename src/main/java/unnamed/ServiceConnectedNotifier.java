/*
 * Tells the parts of a cast session that the service connected, but only when the session has
 * callbacks. The playback controller is told first if present, then a binder call with code 1 and
 * a single zero int is sent. Listeners in the callback holder are notified last.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

public final class ServiceConnectedNotifier {

    public final CastSession client;

    public ServiceConnectedNotifier(CastSession client) {
        this.client = client;
    }

    public final void notifyConnected() {
        CastSession client = this.client;
        if (client.callbacks != null) {
            try {
                PlaybackController2 p = client.playbackController;
                if (p != null)  p.onSessionConnected();

                BinderProxy2 binderProxy2 = (SessionProxy) client.callbacks;
                Parcel data = binderProxy2.obtainData();
                data.writeInt(0);
                binderProxy2.transactOneway(data, 1);
            } catch (RemoteException e) {
                // A RemoteException is logged and not rethrown, so the listener dispatch below
                // still runs.
                CastSession.logger.error(e, "Unable to call %s on %s.", "onConnected", CastCallbacks.class.getSimpleName());
            }

            CallbackHolder holder = client.callbackHolder;
            if (holder != null) {
                ListenerCallback callback = new ListenerCallback(new EventListenerList(3, 12));
                CallbackRegistry.dispatch(holder.listeners, callback);
            }
        }
    }

}
