package unnamed

/** kotlin.collections functions as the Java files call them. */
object CollectionUtils {
    @JvmStatic
    fun <T> getOrNull(index: Int, list: List<T>): T? = list.getOrNull(index)

    @JvmStatic
    fun <T> sortedWith(items: Iterable<T>, comparator: Comparator<in T>): List<T> = items.sortedWith(comparator)

    @JvmStatic
    fun collectionSize(items: Iterable<*>): Int = if (items is Collection<*>) items.size else 10

    @JvmStatic
    fun <T> chunked(items: Iterable<T>, size: Int): List<List<T>> = items.chunked(size)

    @JvmStatic
    fun <T> single(items: List<T>): T = items.single()

    @JvmStatic
    fun <T> plus(first: Collection<T>, second: Iterable<T>): List<T> = first + second

    @JvmStatic
    fun <T> append(items: Collection<T>, element: T): List<T> = items + element

    @JvmStatic
    fun <T> listOf(elements: Array<T>): List<T> = elements.asList()

    /** The items joined by [separator]; [defaults] is the Kotlin default-argument mask of the unused parts. */
    @JvmStatic
    fun joinToString(items: Iterable<*>, separator: String, prefix: String?, postfix: String?, limit: Any?, defaults: Int) =
        items.joinToString(separator, prefix ?: "", postfix ?: "")
}
