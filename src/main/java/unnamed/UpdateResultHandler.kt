/*
 * Runs an update check on the IO dispatcher, dismisses the waiting dialog and, if the activity is
 * still alive, shows either an update prompt or a Toast. The prompt's download and "don't remind"
 * buttons each use an UpdateDialogClickListener. That listener either starts the
 * download-and-install flow or records the version as muted.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.withContext
import org.selvania.player.R

/**
 * Runs [UpdateChecker] on Dispatchers.IO, dismisses [dialog] and shows
 * the result: an update dialog (unless the version was muted and the
 * check is not [manual]) or a Toast, respecting the "mute this version"
 * preference.
 */
internal class UpdateResultHandler(
    private val activity: BaseActivity,
    private val manual: Boolean,
    private val dialog: Dialog?,
) {

    suspend fun handle() {
        val result = withContext(Dispatchers.IO) { checkForUpdate() }

        // The dismiss call is wrapped so an exception from it cannot skip the result handling
        // below.
        try { dialog?.dismiss() } catch (_: Throwable) {}
        // If the activity finished while the check ran, nothing is shown.
        if (activity.isFinishing || activity.isDestroyed) return

        when (result) {
            is UpdateResult.UpdateAvailable -> {
                // A muted version suppresses only automatic checks. A manual check always shows
                // the dialog.
                if (!manual) {
                    val prefs = activity.applicationContext
                        .getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE)
                    val mutedVersion = prefs.getString("update_muted_version", "") ?: ""
                    if (result.info.versionName == mutedVersion) return
                }
                showUpdateDialog(result.info)
            }
            // Up to date is announced only for manual checks, while unavailable is announced for
            // both kinds of check.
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
            // Blank notes are omitted, and other notes are cut to their first 400 characters.
            if (!info.notes.isBlank()) {
                append("\n\n")
                append(info.notes.take(400))
            }
        }
        AlertDialog.Builder(activity).apply {
            setTitle(R.string.update_available_title)
            setMessage(message)
            setPositiveButton(R.string.update_download, UpdateDialogClickListener(activity, info, 0))
            // A null listener still closes the dialog, which is standard AlertDialog button
            // behaviour.
            setNegativeButton(R.string.update_later, null)
            setNeutralButton(R.string.update_dont_remind, UpdateDialogClickListener(activity, info, 1))
        }.show()
    }
}

/** The update dialog's buttons: kind 0 downloads and installs, kind 1 stops offering this version. */
internal class UpdateDialogClickListener(
    private val activity: BaseActivity,
    private val info: UpdateInfo,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Kind 1 only stores the version. Every other kind takes the download path.
        if (kind == 1) {
            AppSettings.prefs(activity).edit().putString("update_muted_version", info.versionName).apply()
            return
        }
        val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.max = 100
        // The progress dialog cannot be cancelled, and its 0..100 bar is passed to installUpdate.
        // installUpdate runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        val progress = AlertDialog.Builder(activity).setTitle(R.string.update_download).setView(progressBar)
            .setCancelable(false).show()
        activity.lifecycleScope.launch { activity.installUpdate(info, progressBar, progress) }
    }
}
