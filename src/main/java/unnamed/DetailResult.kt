package unnamed

/** A title's detail page as DetailsFetchJob reads it from TMDB. */
data class DetailResult(
    @JvmField val item: TmdbMovie,
    @JvmField val tagline: String,
    @JvmField val runtime: Int,
    @JvmField val genres: List<String>,
    @JvmField val imdbId: String?,
    @JvmField val seasonCount: Int?,
    @JvmField val cast: List<CastMember>,
    @JvmField val certification: String?,
)

data class CastMember(@JvmField val name: String, @JvmField val character: String, @JvmField val profilePath: String)
