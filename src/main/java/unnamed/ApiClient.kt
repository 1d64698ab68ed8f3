/*
 * Holds one shared HTTP client with fixed timeouts and a suspend fetch that runs the config
 * request on the IO dispatcher instead of the caller's thread.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * A connection attempt fails after 10 seconds, and a stalled read after 15.
     */
    val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * Runs the request on the IO dispatcher and returns its outcome.
     */
    suspend fun fetch(): Result<AppConfig?> = withContext(Dispatchers.IO) {
        ApiFetchCoroutine().run()
    }
}
