/*
 * Static helpers that fetch the platform AudioManager through the given Context and add or remove
 * an AudioDeviceCallback on it. Pass the same callback instance to unregisterDeviceCallback that
 * was registered.
 */
package unnamed;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioManager;
import android.os.Handler;

public abstract class AudioDeviceCallbacks {
    public static void registerDeviceCallback(Context context, AudioDeviceCallback audioDeviceCallback, Handler handler) {
        Object systemService = context.getSystemService("audio");
        // Dereferences the looked-up service, so a null result fails here with
        // NullPointerException before the cast.
        systemService.getClass();
        AudioManager audioManager = (AudioManager) systemService;
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, handler);
    }

    public static void unregisterDeviceCallback(Context context, AudioDeviceCallback audioDeviceCallback) {
        Object systemService = context.getSystemService("audio");
        systemService.getClass();
        AudioManager audioManager = (AudioManager) systemService;
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
    }
}
