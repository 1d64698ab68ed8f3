/*
 * Holds a suspend receiver lambda; start() calls it on the stored receiver and returns its result.
 */
package unnamed

private class CoroutineStarter<R, T>(private val block: suspend R.() -> T, private val receiver: R) {
    suspend fun start(): T = receiver.block()
}
