package unnamed

/**
 * Loads the first page of popular movies and returns only those that
 * have a backdrop path.
 */
internal class ValidItemFilter {
    suspend operator fun invoke(): List<TmdbMovie> =
        TmdbRepository
            .getPopularMovies(1)
            .filter { it.backdropPath != null }
}
