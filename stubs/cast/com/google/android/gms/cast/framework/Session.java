// Stand-in for com.google.android.gms.cast.framework.Session (play-services-cast-framework is not served; see README).
package com.google.android.gms.cast.framework;

/** A connection to a receiver; CastSession is the only kind. */
public abstract class Session {
    public abstract boolean isConnected();
}
