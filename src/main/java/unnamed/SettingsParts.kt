package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.view.View

/** The Easter-egg dialog, once shown: its music plays, its title grows in, and closing it stops the music. */
class EasterEggShowListener(
    private val mediaPlayer: MediaPlayer,
    private val title: View,
    private val dialog: Dialog
) : DialogInterface.OnShowListener {
    override fun onShow(shown: DialogInterface) {
        // A player left unprepared (the sound could not be read) may refuse to start; the dialog stays, silent.
        try {
            mediaPlayer.start()
        } catch (_: RuntimeException) {
        }
        title.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(600).start()
        dialog.setOnDismissListener { mediaPlayer.release() }
    }
}

/** The tips already seen (the long-press tip's flag): [save] stages them, [apply] writes them. */
object SettingsResetHelper {
    private var pending: SharedPreferences.Editor? = null

    fun save(context: Context, seenTips: List<String>) {
        pending = AppSettings.prefs(context).edit().putBoolean("long_press_discovered", "long_press_discovered" in seenTips)
    }

    fun apply() {
        pending?.apply()
        pending = null
    }
}
