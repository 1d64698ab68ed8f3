package unnamed

import android.content.Context

/** What was watched: for now the last season and episode picked per TV title (`last_ep_<id>` = "s:e"). */
object WatchHistory {
    @JvmStatic
    fun saveLastEpisode(context: Context, id: Int, season: Int, episode: Int) =
        AppSettings.prefs(context).edit().putString("last_ep_$id", "$season:$episode").apply()

    /** The last season and episode picked for [id]; season 1, episode 1 when none was. */
    @JvmStatic
    fun getSeasonEpisode(context: Context, id: Int): Pair<Int, Int> {
        val saved = AppSettings.prefs(context).getString("last_ep_$id", null)?.split(":")
        return Pair(saved?.getOrNull(0)?.toIntOrNull() ?: 1, saved?.getOrNull(1)?.toIntOrNull() ?: 1)
    }
}
