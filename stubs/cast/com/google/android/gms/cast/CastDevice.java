// Stand-in for com.google.android.gms.cast.CastDevice (play-services-cast is not served; see README).
package com.google.android.gms.cast;

/** A receiver device, known by the name it shows to the user. */
public class CastDevice {
    private final String friendlyName;

    /** Stand-in only: the library makes devices from route discovery; here CastContext.connectDevice does. */
    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
