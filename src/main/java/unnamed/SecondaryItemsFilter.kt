package unnamed

/**
 * First page of [TmdbRepository.getPopularShows], keeping only items that have a backdrop.
 */
internal suspend fun secondaryItems() = TmdbRepository.getPopularShows(1)
    .filter { m -> m.backdropPath != null }
