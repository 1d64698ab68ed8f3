/*
 * Streams an APK over HTTP into a fixed file name under the app's external files directory, or the
 * cache directory when that is null, and reports download progress as whole percentages. invoke
 * returns that file, or null on a non-2xx status or any thrown error. A copy left by an earlier
 * download is deleted before the request is made. The connection is released in the finally block
 * on every path.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the APK from [url] into the app's external files directory
 * (or the cache directory when that is unavailable), reporting progress
 * in percent via [progressListener].
 *
 * Returns the downloaded [File] or null on failure.
 */
internal class ApkDownloader(
    private val context: Context,
    private val url: String,
    private val progressListener: (Int) -> Unit,
) {
    suspend operator fun invoke(): File? = run {
        var conn: HttpURLConnection? = null
        try {
            val dir = context.getExternalFilesDir(null) ?: context.cacheDir
            val out = File(dir, "SelvaNia-update.apk")
            // Removing the old file first means a failed request returns null without leaving an
            // earlier download in place.
            if (out.exists()) out.delete()

            conn = URL(url).openConnection() as HttpURLConnection
            conn.instanceFollowRedirects = true
            conn.setRequestProperty("User-Agent", "SelvaNia-Updater")
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000

            // Redirects have already been followed, so only the final status is checked. Any
            // status outside 200..299 returns null through the run label.
            if (conn.responseCode !in 200..299) {
                Log.w("UpdateManager", "APK download HTTP ${conn.responseCode}")
                return@run null
            }

            // This is -1 when the server sends no length, and the total > 0 guard then skips all
            // progress reporting.
            val total = conn.contentLengthLong
            var downloaded = 0L
            var lastReported = -1

            conn.inputStream.use { input ->
                out.outputStream().use { output ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n == -1) break
                        output.write(buf, 0, n)
                        downloaded += n
                        if (total > 0) {
                            // For example, 3,145,728 of 10,485,760 bytes gives 30. The listener
                            // fires only when the whole percentage changes, not once per 64 KB
                            // chunk.
                            val pct = ((downloaded * 100) / total).toInt()
                            if (pct != lastReported) {
                                lastReported = pct
                                progressListener(pct)
                            }
                        }
                    }
                }
            }

            out
        } catch (e: Throwable) {
            Log.w("UpdateManager", "APK download failed: ${e.message}")
            null
        } finally {
            // Errors from disconnect are swallowed so they cannot replace the value already being
            // returned.
            try { conn?.disconnect() } catch (_: Throwable) {}
        }
    }
}
