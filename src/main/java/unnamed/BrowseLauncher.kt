package unnamed

import org.selvania.player.ui.BrowseActivity

/**
 * Runs [BrowseActivity.searchRemote] for [folderPath] in [activity].
 */
internal class BrowseLauncher(
    private val folderPath: String,
    private val activity: BrowseActivity,
) {
    suspend operator fun invoke() {
        BrowseActivity.searchRemote(folderPath, activity)
    }
}
