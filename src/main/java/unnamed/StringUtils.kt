package unnamed

/** kotlin.text functions as the Java files call them. */
object StringUtils {
    @JvmStatic
    fun trim(text: String): CharSequence = text.trim()
}

object StringChecks {
    @JvmStatic
    fun isBlank(text: CharSequence): Boolean = text.isBlank()
}
