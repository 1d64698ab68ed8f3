/*
 * Holds a suspend receiver lambda; run() invokes it on the stored receiver.
 */
package unnamed

private class CoroutineRunner<R, T>(private val block: suspend R.() -> T, private val receiver: R) {
    suspend fun run(): T = receiver.block()
}
