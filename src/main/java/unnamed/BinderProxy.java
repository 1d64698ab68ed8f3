package unnamed;

import android.os.IBinder;

/**
 * Hands out whatever binder was assigned; null until the field is set.
 */
public final class BinderProxy implements RemoteInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
