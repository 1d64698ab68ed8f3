/*
 * Runs a local HTTP proxy for one configured stream, an optional subtitle and the pieces of an HLS
 * playlist. serve routes each request. An HLS source is fetched and its URIs are rewritten to
 * /seg?url=..., with each such address recorded in issuedSegmentUrls. /seg serves only recorded
 * addresses and rewrites nested playlists the same way, while any other source is piped through
 * with the client's Range header. Upstream requests send the shared headers map and follow
 * redirects by hand, so streamUrl and headers must be set before a stream is requested.
 */
package unnamed

import android.util.Log
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level
import java.util.logging.Logger
import java.util.regex.Pattern

class HlsProxyServer {

    companion object {
        init {
            Pattern.compile("([ |\t]*Content-Disposition[ |\t]*:)(.*)", Pattern.CASE_INSENSITIVE)
            Pattern.compile("([ |\t]*content-type[ |\t]*:)(.*)", Pattern.CASE_INSENSITIVE)
            Pattern.compile("[ |\t]*([a-zA-Z]*)[ |\t]*=[ |\t]*['|\"]([^\"^']*)['|\"]")
        }

        @JvmField
        val LOGGER: Logger = Logger.getLogger(HlsProxyServer::class.java.name)

        @Volatile
        @JvmField
        var instance: HlsProxyServer? = null

        @Volatile
        @JvmField
        var sourceUrl: String? = null

        @Volatile
        @JvmField
        var subtitleBytes: ByteArray? = null

        @JvmStatic
        fun closeSafely(closeable: Any?) {
            closeQuietly(closeable)
        }

        @JvmStatic
        fun decodeUrl(str: String): String? {
            return try {
                URLDecoder.decode(str, "UTF8")
            } catch (e: UnsupportedEncodingException) {
                LOGGER.log(Level.WARNING, "Encoding not supported, ignored", e)
                null
            }
        }

        // Local HTTP helper wrappers for common cases
        @JvmStatic
        fun newStreamResponse(status: ErrorCode, mime: String, data: InputStream, length: Long): NanoResponse {
            return NanoResponse(status, mime, data, length).apply {
                addHeader("transferMode.dlna.org", "Streaming")
                addHeader("contentFeatures.dlna.org", "DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000")
                addHeader("Access-Control-Allow-Origin", "*")
            }
        }

        @JvmStatic
        fun newErrorResponse(message: String): NanoResponse {
            return newTextResponse(ErrorCode.INTERNAL_ERROR, "text/plain", message).apply {
                addHeader("transferMode.dlna.org", "Streaming")
                addHeader("contentFeatures.dlna.org", "DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000")
                addHeader("Access-Control-Allow-Origin", "*")
            }
        }

        @JvmStatic
        fun newTextResponse(status: ErrorCode, mime: String, text: String?): NanoResponse {
            var m = ContentTypeHeader(mime)
            if (text == null) return NanoResponse(status, mime, ByteArrayInputStream(ByteArray(0)), 0L)

            val bytes: ByteArray = try {
                val declaredCharset = m.charset
                if (!Charset.forName(declaredCharset ?: "US-ASCII").newEncoder().canEncode(text)) {
                    if (declaredCharset == null) {
                        m = ContentTypeHeader(mime + "; charset=UTF-8")
                    }
                }
                text.toByteArray(Charset.forName(m.charset ?: "US-ASCII"))
            } catch (e: UnsupportedEncodingException) {
                LOGGER.log(Level.SEVERE, "encoding problem, responding nothing", e)
                ByteArray(0)
            }
            return NanoResponse(status, m.contentTypeHeader, ByteArrayInputStream(bytes), bytes.size.toLong())
        }

        @JvmStatic
        fun closeQuietly(closeable: Any?) {
            if (closeable == null) return
            try {
                when (closeable) {
                    is Closeable -> closeable.close()
                    is Socket -> closeable.close()
                    is ServerSocket -> closeable.close()
                    else -> throw IllegalArgumentException("Unknown object to close")
                }
            } catch (e: IOException) {
                LOGGER.log(Level.SEVERE, "Could not close", e)
            }
        }

        @JvmStatic
        fun isTextResponse(response: NanoResponse): Boolean {
            val mime = response.mimeType
            return mime != null && (mime.lowercase(Locale.getDefault()).contains("text/") || mime.lowercase(Locale.getDefault()).contains("/json"))
        }
    }

    val clientRegistry = ClientRegistry()
    
    @Volatile
    var serverSocket: ServerSocket? = null
    var listenerThread: Thread? = null
    val taskPool = java.util.concurrent.Executors.newFixedThreadPool(3)
    val workerPool = java.util.concurrent.Executors.newFixedThreadPool(4)
    val hostName: String? = null
    val port: Int = 0

    @Throws(IOException::class)
    fun start() {
        serverSocket = ServerSocket()
        serverSocket!!.reuseAddress = true
        val listener = ListenerRunnable(this)
        listenerThread = Thread(listener).apply {
            isDaemon = false
            name = "NanoHttpd Main Listener"
        }
        listenerThread!!.start()
        while (!listener.ready && listener.error == null) {
            try {
                Thread.sleep(10)
            } catch (ignored: Throwable) {
            }
        }
        val error = listener.error
        if (error != null) throw error
    }

    fun stop() {
        try {
            closeQuietly(serverSocket)
            // Iterates a copy, so clients leaving the registry meanwhile don't disturb the loop.
            for (client in ArrayList(clientRegistry.clients)) {
                closeQuietly(client.socket)
                closeQuietly(client.stream)
            }
            listenerThread?.join()
        } catch (e: Exception) {
            LOGGER.log(Level.SEVERE, "Could not stop all connections", e)
        }
    }

    var streamUrl: String? = null
    /**
     * openFollowingRedirects dereferences this with !!, so it must be non-null before any upstream
     * fetch.
     */
    var headers: Map<String, String>? = null

    // Upstream URIs that have been handed out through rewritten playlists
    private val issuedSegmentUrls: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Makes up to three attempts and returns the body, content type and final URL of the first 2xx
     * answer. After each failure it waits 250, 500, then 750 ms, including after the last attempt,
     * and finally returns code -1 with null bytes. Callers accept only code 200, so a 206 still
     * fails there.
     */
    fun fetchBytes(url: String): FetchResult {
        var lastErr: String? = null
        repeat(3) { attempt ->
            try {
                val conn = openFollowingRedirects(url, headers)
                val code = conn.responseCode
                val ct = conn.contentType
                val bytes = if (code in 200..299) conn.inputStream.use { it.readBytes() } else null
                conn.disconnect()
                if (code in 200..299 && bytes != null) {
                    return FetchResult(code, bytes, ct, conn.url.toString())
                }
                lastErr = "HTTP $code"
            } catch (e: Exception) {
                lastErr = e.message
            }
            // backoff
            val delayMs = 250L * (attempt + 1)
            try {
                Thread.sleep(delayMs)
            } catch (_: InterruptedException) { }
        }
        Log.e("HlsProxyServer", "Fetch error for $url: $lastErr")
        return FetchResult(-1, null, null)
    }

    /**
     * Sends the headers and Range on every hop, with 15 s connect and 20 s read timeouts, and
     * returns the first non-redirect response still open. A redirect without Location, or one
     * reached after five followed hops, is returned already disconnected, so callers see its 3xx
     * code.
     */
    fun openFollowingRedirects(url: String, headers: Map<String, String>?, range: String? = null): HttpURLConnection {
        var currentUrl = url
        var redirects = 0
        while (true) {
            val conn = (URL(currentUrl).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15000
                readTimeout = 20000
                instanceFollowRedirects = false
                for ((key, value) in headers!!) setRequestProperty(key, value)
                if (range != null) setRequestProperty("Range", range)
            }
            val code = conn.responseCode
            if (code !in listOf(301, 302, 303, 307, 308)) return conn
            val loc = conn.getHeaderField("Location")
            conn.disconnect()
            if (loc == null || redirects >= 5) return conn
            currentUrl = URL(URL(currentUrl), loc).toString()
            redirects++
        }
    }

    /**
     * When upstream sends no content type, the type is guessed from the first of .ts, .mp4, .key
     * or .m3u8 found in the URL.
     */
    fun serveSegment(url: String): NanoResponse {
        val res = fetchBytes(url)
        val bytes = res.bytes
        return if (res.code == 200 && bytes != null) {
            val ct = res.contentType ?: when {
                url.contains(".ts") -> "video/MP2T"
                url.contains(".mp4") -> "video/mp4"
                url.contains(".key") -> "application/octet-stream"
                url.contains(".m3u8") -> "application/vnd.apple.mpegurl"
                else -> "application/octet-stream"
            }
            newStreamResponse(ErrorCode.OK, ct, ByteArrayInputStream(bytes), bytes.size.toLong())
        } else {
            newErrorResponse("Upstream ${res.code}")
        }
    }

    fun serveHlsPlaylist(url: String): NanoResponse {
        // Fetch the master/media playlist and rewrite segment URIs to /seg?url=...
        val res = fetchBytes(url)
        val bytes = res.bytes
        return if (res.code == 200 && bytes != null) {
            val text = bytes.toString(Charsets.UTF_8)
            // Relative URIs resolve against the playlist's address after any redirects.
            val playlistUrl = res.url ?: url
            // This is used only when URL resolution throws: absolute http(s) URIs are kept as they
            // are, and anything else is appended to this directory.
            val base = playlistUrl.substringBeforeLast("/") + "/"
            fun proxied(trimmed: String): String {
                // Resolve relative URIs against playlist base
                val abs = try { URL(URL(playlistUrl), trimmed).toString() } catch (_: Exception) {
                    if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed else base + trimmed
                }
                issuedSegmentUrls.add(abs)
                return "/seg?url=" + java.net.URLEncoder.encode(abs, "UTF-8")
            }
            val uriAttribute = Regex("URI=\"([^\"]+)\"")
            val rewritten = text.lines().joinToString("\n") { line ->
                val trimmed = line.trim()
                if (trimmed.isBlank()) {
                    line
                } else if (trimmed.startsWith("#")) {
                    // A tag's URI attribute (a key, an init section, a rendition) goes through /seg too.
                    uriAttribute.replace(line) { "URI=\"" + proxied(it.groupValues[1]) + "\"" }
                } else {
                    // Any non-blank line that is not a tag is taken as a URI.
                    proxied(trimmed)
                }
            }
            val resp = newTextResponse(ErrorCode.OK, "application/vnd.apple.mpegurl", rewritten)
            resp.addHeader("transferMode.dlna.org", "Streaming")
            resp.addHeader("contentFeatures.dlna.org", "DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000")
            resp.addHeader("Access-Control-Allow-Origin", "*")
            resp
        } else {
            newErrorResponse("Upstream ${res.code}")
        }
    }

    /**
     * Accepts only 200 and 206 from upstream. A 206 keeps its partial status and Content-Range,
     * and Accept-Ranges: bytes is always added. On success the connection is not disconnected,
     * since its input stream becomes the body. Without a positive length the response is given
     * length -1.
     */
    fun proxyDirectStream(streamUrl: String, range: String?): NanoResponse {
        return try {
            val conn = openFollowingRedirects(streamUrl, headers, range)
            val status = conn.responseCode
            if (status != 200 && status != 206) {
                conn.disconnect()
                return newErrorResponse("Upstream $status")
            }
            val ct = conn.contentType ?: "video/mp4"
            val contentLength = conn.contentLengthLong
            val s = if (status == 206) ErrorCode.PARTIAL_CONTENT else ErrorCode.OK
            
            val resp = if (contentLength > 0) {
                newStreamResponse(s, ct, conn.inputStream, contentLength)
            } else {
                // Chunked streaming if length unknown
                NanoResponse(s, ct, conn.inputStream, -1L).apply {
                    addHeader("transferMode.dlna.org", "Streaming")
                    addHeader("contentFeatures.dlna.org", "DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000")
                    addHeader("Access-Control-Allow-Origin", "*")
                }
            }
            
            // Forward important headers
            val cr = conn.getHeaderField("Content-Range")
            if (cr != null) resp.addHeader("Content-Range", cr)
            resp.addHeader("Accept-Ranges", "bytes")
            resp
        } catch (e: Exception) {
            Log.e("HlsProxyServer", "Direct stream connection failed: ${e.message}")
            newErrorResponse(e.message ?: "Error")
        }
    }

    /**
     * Any path not routed below, and any exception from a handler, becomes an INTERNAL_ERROR text
     * response.
     */
    fun serve(session: ProxySession): NanoResponse {
        val uri = session.uri
        // Only the lowercase and capitalized header names are tried.
        val range = session.headers["range"] ?: session.headers["Range"]
        Log.d("HlsProxyServer", "Proxy request: $uri, range: $range")
        return try {
            when {
                uri == "/subtitle.vtt" -> {
                    val bytes = subtitleBytes ?: return newErrorResponse("No subtitle")
                    newStreamResponse(ErrorCode.OK, "text/vtt", ByteArrayInputStream(bytes), bytes.size.toLong())
                }
                // Both paths serve the same source. Rewriting versus direct proxying is chosen
                // from the text of streamUrl, not from the path, so a streamUrl containing /hls/
                // is rewritten even for /stream.mp4. An unset streamUrl throws and ends as an
                // error response.
                uri == "/stream.m3u8" || uri == "/stream.mp4" -> {
                    val currentStreamUrl = streamUrl!!
                    if (currentStreamUrl.contains(".m3u8") || currentStreamUrl.contains("/hls/") || currentStreamUrl.contains("/playlist")) {
                        serveHlsPlaylist(currentStreamUrl)
                    } else {
                        // Proxy the direct video stream with the configured request headers
                        proxyDirectStream(currentStreamUrl, range)
                    }
                }
                uri.startsWith("/seg") -> {
                    val params = mutableMapOf<String?, String?>()
                    // Each parameter keeps only its first value.
                    for (key in session.params.keys) params[key] = session.params[key]!![0]
                    val target = params["url"] ?: return newErrorResponse("Missing url param")
                    if (target !in issuedSegmentUrls) return newErrorResponse("Not found")
                    // Nested playlists are rewritten again, so the URIs in them are registered
                    // too.
                    if (target.contains(".m3u8") || target.contains("playlist")) {
                        serveHlsPlaylist(target)
                    } else {
                        serveSegment(target)
                    }
                }
                else -> newErrorResponse("Not found")
            }
        } catch (e: Exception) {
            Log.e("HlsProxyServer", "Proxy error: ${e.message}")
            newErrorResponse(e.message ?: "Error")
        }
    }
}
