// Stand-in for com.google.android.gms.cast.framework.SessionManager (play-services-cast-framework is not served; see README).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the current session and tells the listeners of its start and end, at once on the calling
 * thread (the app and the tests call from the main thread). No device is found by itself: only
 * CastContext.connectDevice starts a session.
 */
public class SessionManager {
    private final List<SessionManagerListener<Session>> listeners = new CopyOnWriteArrayList<>();
    private CastSession current;

    SessionManager() {
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add((SessionManagerListener<Session>) listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /** The connected session, or null. */
    public CastSession getCurrentCastSession() {
        return current;
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        for (SessionManagerListener<Session> listener : listeners) listener.onSessionEnding(session);
        session.end(stopCasting);
        current = null;
        for (SessionManagerListener<Session> listener : listeners) listener.onSessionEnded(session, 0);
    }

    CastSession startSession(CastDevice device) {
        endCurrentSession(false);
        CastSession session = new CastSession(device);
        for (SessionManagerListener<Session> listener : listeners) listener.onSessionStarting(session);
        current = session;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<Session> listener : listeners) listener.onSessionStarted(session, sessionId);
        return session;
    }
}
