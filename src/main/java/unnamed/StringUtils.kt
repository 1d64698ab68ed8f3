package unnamed

/** kotlin.text functions as the Java files call them. */
object StringUtils {
    @JvmStatic
    fun trim(text: String): CharSequence = text.trim()

    @JvmStatic
    fun trimStart(text: String): CharSequence = text.trimStart()

    /** The first [count] characters; "" for null. */
    @JvmStatic
    fun take(text: String?, count: Int): String = text.orEmpty().take(count)
}

object StringChecks {
    /** A null text (a title not known yet) counts as blank. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()
}

/** kotlin.text's blank and prefix checks, under the name the search and player files call them by. */
object BlankChecks {
    @JvmStatic
    fun isBlank(text: CharSequence): Boolean = text.isBlank()

    @JvmStatic
    fun isNullOrBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun startsWith(text: String, prefix: String, ignoreCase: Boolean): Boolean = text.startsWith(prefix, ignoreCase)

    @JvmStatic
    fun equalsIgnoreCase(first: String?, second: String?): Boolean = first.equals(second, true)

    @JvmStatic
    fun replace(text: String, old: String, new: String): String = text.replace(old, new)
}

/** kotlin.text's search and split, under the name the web sniffers call them by. */
object StringHelpers {
    @JvmStatic
    fun contains(text: CharSequence, part: CharSequence, ignoreCase: Boolean): Boolean = text.contains(part, ignoreCase)

    @JvmStatic
    fun take(text: String, count: Int): String = text.take(count)

    /** [text] split at [delimiters] into at most [limit] parts; [defaults] is the Kotlin default-argument mask. */
    @JvmStatic
    fun split(text: String, delimiters: Array<String>, limit: Int, defaults: Int): List<String> = text.split(*delimiters, limit = limit)
}

