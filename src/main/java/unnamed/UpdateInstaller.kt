package unnamed

import android.content.Intent
import android.util.Log
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.selvania.player.R

/**
 * Downloads the update APK from [updateInfo]'s URL, launches the package installer for it
 * and then shows a short help dialog about the install.
 */
internal suspend fun BaseActivity.installUpdate(updateInfo: UpdateInfo, progressBar: ProgressBar, progress: AlertDialog) {
    val apk = withContext(Dispatchers.IO) {
        ApkDownloader(this@installUpdate, updateInfo.apkUrl) { p -> runOnUiThread { progressBar.progress = p } }()
    }
    runCatching { progress.dismiss() }
    if (isFinishing || isDestroyed) return
    if (apk != null) {
        runCatching {
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", apk)
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            startActivity(installIntent)
        }.onFailure { e -> Log.w("UpdateManager", "Install launch failed: ${e.message}") }
        // The help dialog is shown whether or not the installer could be launched.
        if (!isFinishing && !isDestroyed) {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.update_install_help_title)
                setMessage(R.string.update_install_help)
                setPositiveButton(android.R.string.ok, null)
            }.show()
        }
    } else {
        Toast.makeText(this, R.string.update_download_failed, Toast.LENGTH_LONG).show()
    }
}
