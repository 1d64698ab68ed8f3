package unnamed

import android.content.Context
import com.google.common.base.Supplier
import com.google.common.base.Suppliers
import java.io.IOException

// The firebase-encoders and datatransport names that the copies of them in this package
// (DefaultEventHandler, LogRequestEncoder, ServiceLocator) call. The transport runtime is a plain
// stand-in: ServiceLocator gets a worker thread for its start task, which has nothing to upload.

/** Writes a value's fields to an encoder context (firebase-encoders' ObjectEncoder). */
fun interface EventHandler {
    @Throws(IOException::class)
    fun encode(value: Any?, context: Any?)
}

/** Where an encoder writes the fields (firebase-encoders' ObjectEncoderContext). */
interface ExceptionHolder {
    @Throws(IOException::class)
    fun add(field: FieldDescriptor, value: Any?): ExceptionHolder
}

/** A batch of log requests (datatransport's BatchedLogRequest). */
abstract class LogBatch

class LogBatchValue(@JvmField val requests: List<Any?>) : LogBatch()

interface ClockSource

interface DataStoreSource

interface TaskExecutor

/** Builds the transport runtime for the app's context; DeferredAction's emoji2 kind reads the context too. */
class ServiceBuilder {
    lateinit var context: Context

    fun build() = ServiceRegistry(Suppliers.memoize { ServiceLocator(null, null, null, null, TaskScheduler(1, 1, 0L, "datatransport")) })
}

/** The built transport runtime; services makes its ServiceLocator once, when first asked. */
class ServiceRegistry(@JvmField val services: Supplier<ServiceLocator>)

/** The transport runtime's start task. */
class InitTask(kind: Int, scheduler: TaskScheduler) : Runnable {
    override fun run() = Unit
}
