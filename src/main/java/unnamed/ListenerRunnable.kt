/*
 * Binds the socket, then accepts connections until the socket is closed. Each connection is served
 * on the worker pool. The bind outcome goes into the volatile fields ready and error, which
 * another thread can poll. A worker registers its client, parses the request into a ProxySession,
 * has the server build a response, and always closes and unregisters the client afterwards.
 */
package unnamed

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Locale
import java.util.logging.Level

/**
 * The proxy's accept loop: binds the server's socket (all interfaces unless a host name is set),
 * then hands each connection to a worker that reads one request, serves it and closes.
 */
class ListenerRunnable(private val server: HlsProxyServer) : Runnable {
    /**
     * Set only after bind succeeds.
     */
    @Volatile
    var ready = false

    /**
     * Holds the bind failure; run then returns without accepting anything.
     */
    @Volatile
    var error: IOException? = null

    override fun run() {
        val serverSocket = server.serverSocket!!
        try {
            val host = server.hostName
            serverSocket.bind(if (host != null) InetSocketAddress(host, server.port) else InetSocketAddress(server.port))
            ready = true
        } catch (e: IOException) {
            error = e
            return
        }
        // The loop ends only once the socket is closed elsewhere; the accept failure that closing
        // causes is not logged.
        while (!serverSocket.isClosed) {
            try {
                val socket = serverSocket.accept()
                // A read blocked longer than 5000 ms throws an IOException, which ends that
                // connection at the catch below.
                socket.soTimeout = 5000
                server.workerPool.execute { serveClient(socket) }
            } catch (e: IOException) {
                if (!serverSocket.isClosed) HlsProxyServer.LOGGER.log(Level.FINE, "Accept failed", e)
            }
        }
        // Queued workers still finish; no new ones are taken.
        server.workerPool.shutdown()
    }

    private fun serveClient(socket: Socket) {
        val client = ClientRegistry.Client(socket, socket.getInputStream())
        server.clientRegistry.clients.add(client)
        try {
            val response = try {
                // A client that sent nothing gets no response.
                readSession(client)?.let { server.serve(it) }
            } catch (e: HttpStatusException) {
                // A request error is answered as plain text carrying the exception's status and
                // message.
                HlsProxyServer.newTextResponse(e.status, "text/plain", e.message)
            }
            response?.send(socket.getOutputStream())
        } catch (e: IOException) {
            HlsProxyServer.LOGGER.log(Level.FINE, "Connection ended", e)
        } finally {
            // Runs on success and failure alike, so the registry never keeps a finished client.
            HlsProxyServer.closeQuietly(client.stream)
            HlsProxyServer.closeQuietly(socket)
            server.clientRegistry.clients.remove(client)
        }
    }

    /** Reads the request line and headers; null when the client sent nothing. */
    private fun readSession(client: ClientRegistry.Client): ProxySession? {
        val reader = BufferedReader(InputStreamReader(client.stream, Charsets.UTF_8))
        val requestLine = reader.readLine() ?: return null
        // For "GET /p?x=1&x=2&f HTTP/1.1" the target is "/p?x=1&x=2&f"; x maps to [1, 2] in order,
        // and f maps to [""].
        val target = requestLine.split(' ').getOrNull(1)
        if (target.isNullOrEmpty()) throw HttpStatusException("BAD REQUEST: Syntax error. Usage: GET /example/file.html")
        val headers = HashMap<String, String>()
        while (true) {
            val line = reader.readLine()
            // A blank line or end of stream ends the headers.
            if (line.isNullOrEmpty()) break
            val colon = line.indexOf(':')
            // Lines with no colon, or a leading colon, are skipped; a repeated name keeps its last
            // value.
            if (colon > 0) headers[line.substring(0, colon).trim().lowercase(Locale.US)] = line.substring(colon + 1).trim()
        }
        val query = target.substringAfter('?', "")
        val params = LinkedHashMap<String, MutableList<String>>()
        try {
            for (pair in query.split('&')) {
                if (pair.isEmpty()) continue
                val key = decode(pair.substringBefore('='))
                params.getOrPut(key) { ArrayList() }.add(decode(pair.substringAfter('=', "")))
            }
            return ProxySession(decode(target.substringBefore('?')), headers, params)
        } catch (e: IllegalArgumentException) {
            throw HttpStatusException("BAD REQUEST: Bad percent-encoding.")
        }
    }

    /**
     * When decodeUrl gives null, the raw text is kept.
     */
    private fun decode(text: String): String = HlsProxyServer.decodeUrl(text) ?: text
}
