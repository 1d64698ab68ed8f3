/*
 * Loads season info, then advances to the episode; any null argument throws NullPointerException.
 */
package unnamed

import org.selvania.player.ui.PlayerActivity

internal suspend fun resumePlayer(
    activity: PlayerActivity,
    season: Int?,
    episode: Int?,
    resumeOk: Int?
) {
        PlayerActivity.loadSeasonInfo(activity, season!!, episode!!)
        activity.advanceEpisode(episode, resumeOk!!)
    }
