package unnamed

/**
 * Orders by kind: 20 subtitle candidates by weight, 21 sources by quality and 22 video tracks by
 * height, each highest first; 24 the languages of the subtitle-language dialog by their shown name.
 */
class BitrateComparator(private val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        20 -> (b as SubtitleCandidate).weight.compareTo((a as SubtitleCandidate).weight)
        21 -> ((b as StreamSource).quality?.toIntOrNull() ?: 0).compareTo((a as StreamSource).quality?.toIntOrNull() ?: 0)
        22 -> (b as VideoTrackInfo).height.compareTo((a as VideoTrackInfo).height)
        else -> compareValues((a as NamedValue).value as String, (b as NamedValue).value as String)
    }
}
