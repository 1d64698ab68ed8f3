/*
 * Binder proxy for the ICastDeviceController interface; requestDeviceStatus sends a newly built
 * request as transaction code 1.
 */
package unnamed;

import android.os.IBinder;

public final class CastDeviceControllerProxy extends BinderProxy2 {
    public CastDeviceControllerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.cast.internal.ICastDeviceController", 2);
    }

    public final void requestDeviceStatus() {
        transact(newRequest(), 1);
    }
}
