package unnamed

/**
 * First page of [TmdbRepository.getTrendingWeek], keeping only items that have a backdrop.
 */
internal suspend fun primaryItems() = TmdbRepository.getTrendingWeek(1)
    .filter { m -> m.backdropPath != null }
