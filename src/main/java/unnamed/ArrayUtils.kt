package unnamed

/** kotlin.collections' failure of a counting loop. */
object ArrayUtils {
    @JvmStatic
    fun throwCountOverflow(): Nothing = throw ArithmeticException("Count overflow has happened.")
}
