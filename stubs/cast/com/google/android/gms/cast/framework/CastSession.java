// Stand-in for com.google.android.gms.cast.framework.CastSession (play-services-cast-framework is not served; see README).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;

/** The session with one receiver device: its media client and its mute state. */
public class CastSession extends Session {
    private final CastDevice device;
    private final RemoteMediaClient client = new RemoteMediaClient(this);
    private boolean connected = true;
    private boolean mute;

    CastSession(CastDevice device) {
        this.device = device;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public CastDevice getCastDevice() {
        return device;
    }

    /** The client of the receiver's media, or null once the session has ended. */
    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? client : null;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) throws IOException {
        this.mute = mute;
    }

    /** Disconnects; with stopCasting the receiver also stops what it plays. */
    void end(boolean stopCasting) {
        if (stopCasting) client.stop();
        connected = false;
    }
}
