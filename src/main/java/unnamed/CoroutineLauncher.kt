package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A suspending task that Java code constructs and hands to [CoroutineLauncher.launch]. */
fun interface SuspendBody {
    suspend fun run()
}

/** kotlinx `launch` for Java callers; `defaults` is not read. */
object CoroutineLauncher {
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, body: SuspendBody, defaults: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext) { body.run() }
}
