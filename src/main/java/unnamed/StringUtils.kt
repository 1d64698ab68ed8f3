package unnamed

object StringUtils {
    /** The first [count] characters; "" for null. */
    @JvmStatic
    fun take(text: String?, count: Int): String = text.orEmpty().take(count)
}

/** kotlin.text's isNullOrBlank, which Kotlin inlines and Java cannot call. */
object BlankChecks {
    /** A null text (a title not known yet) counts as blank. */
    @JvmStatic
    fun isNullOrBlank(text: CharSequence?): Boolean = text.isNullOrBlank()
}
