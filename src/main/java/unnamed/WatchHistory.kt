package unnamed

import android.content.Context

// Declared with just the member the launcher's dispatchers call; the detail screen's issue fills it.
object WatchHistory {
    @JvmStatic
    fun saveLastEpisode(context: Context, id: Int, season: Int, episode: Int) = Unit
}
