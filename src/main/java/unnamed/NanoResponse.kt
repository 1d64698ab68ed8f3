/*
 * Writes one raw HTTP/1.1 response to an output stream: a status line from the ErrorCode, an
 * optional Content-Type, any added headers, then the body. A known length sends Content-Length and
 * copies at most that many bytes; a negative length uses chunked framing. Add headers before send,
 * which closes the body stream.
 */
package unnamed

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/** A response of the proxy's embedded HTTP server; a length of -1 sends the body chunked. */
class NanoResponse(val status: ErrorCode, val mimeType: String?, val data: InputStream, val length: Long) {
    /**
     * Insertion order is kept, so headers go out as added; re-adding a name replaces its value.
     */
    private val headers = LinkedHashMap<String, String>()

    fun addHeader(name: String, value: String) {
        headers[name] = value
    }

    /** Writes the status line, the headers and the body; the connection closes after it. */
    @Throws(IOException::class)
    fun send(out: OutputStream) {
        data.use { input ->
            val head = StringBuilder("HTTP/1.1 ").append(statusLine()).append("\r\n")
            if (mimeType != null) head.append("Content-Type: ").append(mimeType).append("\r\n")
            for ((name, value) in headers) head.append(name).append(": ").append(value).append("\r\n")
            head.append(if (length < 0) "Transfer-Encoding: chunked" else "Content-Length: $length").append("\r\n")
            head.append("Connection: close\r\n\r\n")
            out.write(head.toString().toByteArray(Charsets.UTF_8))
            val buffer = ByteArray(16 * 1024)
            if (length < 0) {
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    if (n == 0) continue
                    // Chunk size is in hex, so a full 16384-byte buffer is sent as "4000".
                    out.write((Integer.toHexString(n) + "\r\n").toByteArray(Charsets.US_ASCII))
                    out.write(buffer, 0, n)
                    out.write("\r\n".toByteArray(Charsets.US_ASCII))
                }
                // The zero-size chunk ends a chunked body.
                out.write("0\r\n\r\n".toByteArray(Charsets.US_ASCII))
            } else {
                var left = length
                while (left > 0) {
                    // Reads no more than remains; if the input ends early, fewer bytes than
                    // Content-Length are sent.
                    val n = input.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    left -= n
                }
            }
            out.flush()
        }
    }

    private fun statusLine(): String = when (status) {
        ErrorCode.OK -> "200 OK"
        ErrorCode.PARTIAL_CONTENT -> "206 Partial Content"
        ErrorCode.BAD_REQUEST -> "400 Bad Request"
        ErrorCode.INTERNAL_ERROR -> "500 Internal Server Error"
    }
}
