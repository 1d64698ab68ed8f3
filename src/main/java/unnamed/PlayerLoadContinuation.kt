package unnamed

import org.selvania.player.ui.PlayerActivity

suspend fun loadPlayerItem(activity: PlayerActivity, nextIndex: Int, nextItem: MediaInfo2) {
    // nextIndex is the show's TMDB id; only the season of nextItem is read.
    PlayerActivity.loadSeasonInfo(activity, nextIndex, nextItem.season ?: return)
}
