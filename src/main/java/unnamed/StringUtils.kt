package unnamed

/** kotlin.text functions as the Java files call them. */
object StringUtils {
    @JvmStatic
    fun trim(text: String): CharSequence = text.trim()

    /** The first [count] characters; "" for null. */
    @JvmStatic
    fun take(text: String?, count: Int): String = text.orEmpty().take(count)
}

object StringChecks {
    @JvmStatic
    fun isBlank(text: CharSequence): Boolean = text.isBlank()
}
