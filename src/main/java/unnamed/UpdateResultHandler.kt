package unnamed

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.selvania.player.R

/**
 * Runs [UpdateChecker] on Dispatchers.IO, dismisses [dialog] and shows
 * the result: an update dialog (unless the version was muted and the
 * check is not [manual]) or a Toast, respecting the "mute this version"
 * preference.
 */
internal class UpdateResultHandler(
    private val activity: ActivityHolder,
    private val manual: Boolean,
    private val dialog: AppDialog?,
) {

    suspend fun handle() {
        val result = withContext(Dispatchers.IO) { UpdateChecker()() }

        try { dialog?.dismiss() } catch (_: Throwable) {}
        if (activity.isFinishing || activity.isDestroyed) return

        when (result) {
            is UpdateResult.UpdateAvailable -> {
                if (!manual) {
                    val prefs = activity.applicationContext
                        .getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE)
                    val mutedVersion = prefs.getString("update_muted_version", "") ?: ""
                    if (result.info.versionName == mutedVersion) return
                }
                showUpdateDialog(result.info)
            }
            UpdateResults.upToDate -> {
                if (manual) {
                    Toast.makeText(activity, R.string.update_up_to_date, Toast.LENGTH_SHORT).show()
                }
            }
            UpdateResults.unavailable -> {
                Toast.makeText(activity, R.string.update_unavailable, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun showUpdateDialog(info: UpdateInfo) {
        if (activity.isFinishing || activity.isDestroyed) return
        val message = buildString {
            append(activity.getString(R.string.update_available_msg_fmt, info.versionName))
            if (!info.releaseNotes.isBlank()) {
                append("\n\n")
                append(info.releaseNotes.take(400))
            }
        }
        AlertDialogBuilder(activity).apply {
            setTitle(R.string.update_available_title)
            params.message = message
            setPositiveButton(R.string.update_download, UpdateDialogClickListener(activity, info, 0))
            setNegativeButton(R.string.update_later, null)
            params.neutralButtonText = params.context.getText(R.string.update_dont_remind)
            params.neutralButtonListener = UpdateDialogClickListener(activity, info, 1)
        }.show()
    }
}
