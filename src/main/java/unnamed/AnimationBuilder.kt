package unnamed

import android.view.View
import android.view.ViewPropertyAnimator

/** View helpers the poster cards and overlays share. */
object AnimationBuilder {
    @JvmStatic
    fun withDuration(animator: ViewPropertyAnimator, millis: Long): ViewPropertyAnimator = animator.setDuration(millis)

    /** A card's long-press action. */
    @JvmStatic
    fun attach(view: View, listener: View.OnLongClickListener) = view.setOnLongClickListener(listener)

    /** The bytes as text in a protobuf text message: C escapes, printable ASCII as it is, other bytes in octal. */
    @JvmStatic
    fun escapeBytes(bytes: ByteString): String {
        val text = StringBuilder(bytes.bytes.size)
        for (byte in bytes.bytes) {
            val code = byte.toInt() and 0xFF
            when (code) {
                0x07 -> text.append("\\a")
                0x08 -> text.append("\\b")
                0x0C -> text.append("\\f")
                0x0A -> text.append("\\n")
                0x0D -> text.append("\\r")
                0x09 -> text.append("\\t")
                0x0B -> text.append("\\v")
                '\\'.code, '\''.code, '"'.code -> text.append('\\').append(code.toChar())
                in 0x20..0x7E -> text.append(code.toChar())
                else -> text.append('\\').append(code ushr 6).append(code ushr 3 and 7).append(code and 7)
            }
        }
        return text.toString()
    }
}

open class Assertions {
    companion object {
        @JvmStatic
        fun checkState(expression: Boolean) = check(expression)

        @JvmStatic
        fun checkArgument(expression: Boolean) = require(expression)
    }
}
