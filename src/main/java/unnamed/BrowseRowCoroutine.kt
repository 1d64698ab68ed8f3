/*
 * Runs the activity's search for the stored query.
 */
package unnamed

import org.selvania.player.ui.BrowseActivity

class BrowseRowCoroutine (private val activity: BrowseActivity, private val query: String){
    suspend fun run(){
                    activity.search(query)
    }
}
