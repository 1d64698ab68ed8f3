package unnamed

import android.content.Context
import android.net.ConnectivityManager
import java.net.Inet4Address

/** The cast proxy's app-wide helpers: stopping it and the address the cast device reaches it on. */
object AppUtils {
    /** Stops the running cast proxy, if any, and forgets it and its URL. */
    @JvmStatic
    fun stopProxy() {
        HlsProxyServer.instance?.stop()
        HlsProxyServer.instance = null
        HlsProxyServer.sourceUrl = null
    }

    /** This device's site-local IPv4 address on the active network, or null when it has none. */
    @JvmStatic
    fun localIpAddress(context: Context): String? {
        val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return null
        val link = connectivity.getLinkProperties(connectivity.activeNetwork) ?: return null
        return link.linkAddresses.map { it.address }.firstOrNull { it is Inet4Address && it.isSiteLocalAddress }?.hostAddress
    }
}
