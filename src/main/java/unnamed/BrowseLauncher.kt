package unnamed

import org.selvania.player.ui.BrowseActivity

/**
 * Runs [BrowseActivity.search] for [folderPath] in [activity].
 */
internal class BrowseLauncher(
    private val folderPath: String,
    private val activity: BrowseActivity,
) {
    suspend operator fun invoke() {
        activity.search(folderPath)
    }
}
