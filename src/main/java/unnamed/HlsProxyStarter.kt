/*
 * Ensures a local proxy serves the requested stream, then hands the local URL to the Cast session
 * on the main thread. HlsProxyServer's shared instance and sourceUrl hold the live proxy. A
 * running proxy for the same stream URL is reused with refreshed headers. Otherwise the old one is
 * stopped and a new one is started and recorded. If startup throws, null is passed on as the URL.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.android.gms.cast.framework.CastSession
import org.selvania.player.ui.PlayerActivity

internal class HlsProxyStarter(private val activity: PlayerActivity, private val request: StreamSource, private val session: CastSession, private val timeout: Long) {
    suspend fun start() {
        var localUrl: String?
        val existing = HlsProxyServer.instance
        val streamUrl = request.url
        val headers = request.headers
        // Reuse the running proxy when it already serves this stream
        if (existing != null
            && existing.serverSocket != null
            && existing.listenerThread != null
            && !existing.serverSocket!!.isClosed
            && existing.listenerThread!!.isAlive
            && existing.streamUrl == streamUrl
        ) {
            existing.headers = headers
            localUrl = HlsProxyServer.sourceUrl
            Log.d("HlsProxyServer", "Reusing live proxy for $streamUrl -> ${HlsProxyServer.sourceUrl}")
        } else {
            AppUtils.stopProxy()
            try {
                // Clears subtitle bytes left from a previous stream before the new proxy starts.
                HlsProxyServer.subtitleBytes = null
                val proxy = HlsProxyServer()
                proxy.streamUrl = streamUrl
                proxy.headers = headers
                proxy.start()
                HlsProxyServer.instance = proxy

                val localIp = AppUtils.localIpAddress(activity)
                // Falls back to -1 when the proxy has no socket.
                val port = proxy.serverSocket?.localPort ?: -1
                // Any URL containing .mp4 or .mkv is served as stream.mp4, and everything else as
                // stream.m3u8.
                // A playlist (.m3u8) whose address names an mp4 or mkv is still stream.m3u8.
                val isDirectFile = (streamUrl.contains(".mp4") || streamUrl.contains(".mkv")) && !streamUrl.contains(".m3u8")
                val ext = if (isDirectFile) "mp4" else "m3u8"
                localUrl = "http://${localIp ?: "127.0.0.1"}:$port/stream.$ext"
                HlsProxyServer.sourceUrl = localUrl
                Log.d("HlsProxyServer", "Proxy started at $localUrl -> $streamUrl")
            } catch (e: Exception) {
                Log.e("HlsProxyServer", "Failed to start proxy: ${e.message}")
                localUrl = null
            }
        }

        withContext(Dispatchers.Main) {
            publishCastSession(localUrl, activity, session, request, timeout)
        }
    }
}
