package unnamed

/** Orders lists of pairs: kind 24, the languages of the subtitle-language dialog by their shown name. */
class BitrateComparator(private val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((a as HttpHeader).value as String, (b as HttpHeader).value as String)
}
