/*
 * Binder proxy that passes the binder, server descriptor and version unchanged to BinderProxy2.
 */
package unnamed;

import android.os.IBinder;

public final class BinderSession extends BinderProxy2 {

    public BinderSession(IBinder binder, String serverDescriptor, int serverVersion) {
        super(binder, serverDescriptor, serverVersion);
    }
}
