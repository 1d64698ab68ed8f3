package unnamed

/**
 * A stream source of the player: the server's [name], the stream [url] (or, until its embed page
 * is sniffed, a "pending:<provider>:<page url>" key), its [quality], [type] "Hls" or "Mp4", the
 * request [headers] and the [subtitles] that come with it. [id] names its place in the server
 * list: the stream found on a source's page takes that source's id.
 */
data class StreamSource(
    @JvmField val name: String,
    @JvmField val url: String,
    @JvmField val quality: String? = null,
    @JvmField val type: String,
    @JvmField val headers: Map<String, String> = emptyMap(),
    @JvmField val subtitles: List<StreamSubtitle> = emptyList(),
    @JvmField val id: String = url,
) {
    /** A source from its name, url, type and headers (none for null); [defaults] is not read. */
    constructor(name: String, url: String, type: String, headers: Map<String, String>?, defaults: Int) :
        this(name, url, null, type, headers ?: emptyMap())

    companion object {
        @JvmStatic
        fun withSubtitles(token: StreamSource, subtitles: List<StreamSubtitle>) = token.copy(subtitles = subtitles)
    }
}

/** What the player plays: a title with its year, type "tv" or "movie", ids, and season and episode for a show. */
data class PlaybackInfo(
    @JvmField val title: String,
    @JvmField val year: String?,
    @JvmField val type: String,
    @JvmField val imdbId: String?,
    @JvmField val tmdbId: String?,
    @JvmField val season: Int?,
    @JvmField val episode: Int?,
)

/** A subtitle found by an online search: its shown [label], [language], download [url], season, episode and file name. */
class SubtitleTrack(
    @JvmField val label: String,
    @JvmField val language: String,
    @JvmField val url: String,
    @JvmField val season: String,
    @JvmField val episode: String,
    @JvmField val fileName: String,
)

/** One subtitle of a language in the OpenSubtitles add-on's answer, with its weight. */
class SubtitleCandidate(@JvmField val url: String, @JvmField val weight: Int)

/** A video track of the quality list: its index in the group, height and bitrate. */
class VideoTrackInfo(@JvmField val index: Int, @JvmField val height: Int, @JvmField val bitrate: Int)

/** Set once a sniffed stream of an embed page has been taken, so later finds of the same load are dropped. */
class LinkFlag {
    @JvmField
    var handled = false
}

/** Builds an embed page's address from a title's id. */
fun interface UrlBuilder {
    fun build(id: String): String
}

/** The embed pages of VidLink (mode 0) and Videasy (mode 1), for a film or for the episode of [media]. */
class SourceDispatcher(private val isTv: Boolean, private val media: PlaybackInfo, private val mode: Int) : UrlBuilder {
    override fun build(id: String): String {
        val host = if (mode == 0) "https://vidlink.pro" else "https://player.videasy.net"
        val path = if (isTv) "/tv/$id/${media.season}/${media.episode}" else "/movie/$id"
        return host + path + if (mode == 0) "?autoplay=true" else ""
    }
}

/** Kind 1: the sources of the preferred server first, the others after them in their order. */
class SourceOrder(private val kind: Int, private val preferred: String) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        (if ((a as StreamSource).name == preferred) 0 else 1).compareTo(if ((b as StreamSource).name == preferred) 0 else 1)
}
