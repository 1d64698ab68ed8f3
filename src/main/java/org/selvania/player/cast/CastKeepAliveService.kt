/*
 * Runs as a started foreground service with an ongoing, low-importance notification; start and
 * stop in the companion object are its way in and out. On Android O and later, each start creates
 * the channel and launches the service with startForegroundService, and the startForeground call
 * in onStartCommand answers that. The service accepts no binding, and the system does not restart
 * it after the process is killed.
 */
package org.selvania.player.cast

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import org.selvania.player.R

/** Keeps the app's process, and with it the cast proxy, running while the player casts in the background. */
class CastKeepAliveService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NotificationManager::class.java)!!
            manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.cast_status_casting), NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, CHANNEL)
        } else {
            @Suppress("DEPRECATION") Notification.Builder(this)
        }
        val notification = builder.setContentTitle(getString(R.string.cast_status_casting))
            .setSmallIcon(R.drawable.ic_play)
            .setOngoing(true)
            .build()
        // After startForegroundService the system expects this call promptly, so every
        // onStartCommand makes it.
        startForeground(NOTIFICATION_ID, notification)
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL = "cast"
        private const val NOTIFICATION_ID = 4711

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, CastKeepAliveService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(intent)
        }

        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, CastKeepAliveService::class.java))
        }
    }
}
