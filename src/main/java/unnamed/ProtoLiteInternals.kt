package unnamed

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

// The protobuf-lite internals that the copies of protobuf in this package (ProtoLiteMessage,
// ProtoMessage, LiteMessageBuilder, ResultWrapper, ProtoTextFormat, LongArrayList, Utf8Codec,
// TlsCallbackHandler) build on.

/** A message (protobuf's MessageLite). */
interface ProtoMessageBase

/**
 * A generated message (protobuf's GeneratedMessageLite). newMessage answers by kind: 1 whether it is
 * initialized, 3 its schema, 4 a new instance, 5 a builder, 6 the default instance.
 */
abstract class GeneratedMessageLite : ProtoMessageBase {
    abstract fun newMessage(kind: Int, arg: GeneratedMessageLite?): Any?

    companion object {
        /** Nothing looks a default instance up by its class here: each message answers kind 6 itself. */
        @JvmStatic
        fun registerDefaultInstance(type: Class<*>, instance: GeneratedMessageLite) {
        }

        /** Calls the accessor on the message; a failure in it is rethrown unchecked. */
        @JvmStatic
        fun invokeOrDie(message: Any?, method: Method): Any? = try {
            method.invoke(message)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Couldn't use Java reflection to implement protocol message reflection.", e)
        } catch (e: InvocationTargetException) {
            throw e.cause as? RuntimeException ?: RuntimeException("Unexpected exception thrown by generated accessor method.", e.cause)
        }
    }
}

/** A message's schema: its default instance, the encoded field info and the field objects. */
class RawMessageInfo(@JvmField val defaultInstance: GeneratedMessageLite, @JvmField val info: String, @JvmField val objects: Array<Any?>)

/** Builds a message on a new instance of its type (protobuf's GeneratedMessageLite.Builder). */
abstract class AbstractMessageBuilder(@JvmField val defaultInstance: GeneratedMessageLite) {
    @JvmField
    val instance = defaultInstance.newMessage(4, null) as GeneratedMessageLite
}

/** Bytes that do not change (protobuf's ByteString); EMPTY is the empty one. */
class ByteString(bytes: ByteArray) {
    @JvmField
    val bytes: ByteArray = bytes.clone()

    override fun equals(other: Any?) = other is ByteString && bytes.contentEquals(other.bytes)

    override fun hashCode() = bytes.contentHashCode()

    companion object {
        @JvmField
        val EMPTY = ByteString(ByteArray(0))
    }
}

/** A list of a message's repeated field (protobuf's Internal.ProtobufList). */
interface ListBase {
    fun mutableCopyWithCapacity(capacity: Int): ListBase
}

/** A repeated field of primitives (protobuf's Internal.LongList and kin). */
interface ProtoList : ListBase

interface Sized

/** Whether sun.misc.Unsafe is there for array and buffer access (protobuf's UnsafeUtil). */
object UnsafeSupport {
    private val unsafe = runCatching { Class.forName("sun.misc.Unsafe") }.isSuccess

    @JvmField
    val hasArrayOps = unsafe

    @JvmField
    val hasBufferOps = unsafe
}

object PlatformInfo {
    /** The Android API level, or 0 off Android. */
    @JvmField
    val level = if (System.getProperty("java.vm.name") == "Dalvik") android.os.Build.VERSION.SDK_INT else 0
}

/** A surrogate char without its other half, at index of a text of length chars. */
class SurrogatePairException(index: Int, length: Int) : IllegalArgumentException("Unpaired surrogate at index $index of $length")
