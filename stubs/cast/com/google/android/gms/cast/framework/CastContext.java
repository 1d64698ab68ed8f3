// Stand-in for com.google.android.gms.cast.framework.CastContext (play-services-cast-framework is not served; see README).
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;

/** The app's entry to casting: one per application, holding its SessionManager. */
public class CastContext {
    private static CastContext shared;
    private final Context application;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context application) {
        this.application = application;
    }

    /** The application's instance; a new application (as each test has) starts with none and no session. */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        if (shared == null || shared.application != application) shared = new CastContext(application);
        return shared;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * FOR TESTS ONLY, not in the library (where the user picks a discovered device): connects a
     * receiver named friendlyName and starts a session with it, as the user's pick would.
     */
    public static CastSession connectDevice(Context context, String friendlyName) {
        return getSharedInstance(context).sessionManager.startSession(new CastDevice(friendlyName));
    }
}
