/*
 * Loads season info for the next item, returning early when its season is null.
 */
package unnamed

import org.selvania.player.ui.PlayerActivity

suspend fun loadPlayerItem(activity: PlayerActivity, nextIndex: Int, nextItem: PlaybackInfo) {
    PlayerActivity.loadSeasonInfo(activity, nextIndex, nextItem.season ?: return)
}
