/*
 * Lists one season's episodes in a dialog and plays the one picked. The activity's selected season
 * chooses which season is fetched, and an empty result shows no dialog.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import org.selvania.player.R
import org.selvania.player.ui.DetailActivity

suspend fun showEpisodePicker(seasonId: Int, act: DetailActivity) {
    val episodes = TmdbRepository.getSeasonEpisodes(seasonId, act.selectedSeason)
    if (episodes.isEmpty()) return
    val labels = episodes.map { "Ep ${it.first}: ${it.second}" }.toTypedArray()
    AlertDialog.Builder(act)
        .setTitle(act.getString(R.string.episode_title))
        .setItems(labels) { _, which ->
            act.playEpisode(episodes[which].first)
        }
        .show()
}
