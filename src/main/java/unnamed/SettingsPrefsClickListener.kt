/*
 * Handles a settings dialog click with an action picked by the mode fixed at construction; the
 * clicked index i matters only for the subtitle choices. Mode 0 deletes every resume_ key from
 * selvania_prefs. Modes 1 and 2 store the chosen subtitle color or scale, refresh the screen and
 * close the dialog. Mode 3 saves an empty list through SettingsResetHelper and applies it, and any
 * other mode erases the app's user data.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import com.google.android.material.snackbar.Snackbar
import org.selvania.player.R
import org.selvania.player.ui.SettingsActivity

class SettingsPrefsClickListener(
    val activity: SettingsActivity,
    val mode: Int
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {

        when (mode) {

            0 -> {
                val prefs = activity.applicationContext
                    .getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                // Keys are copied into a list first, so removals go to the editor and not to the
                // map being read; none take effect until apply.
                val resumeKeys = prefs.all.keys.filter {
                    it.startsWith("resume_")
                }
                resumeKeys.forEach { editor.remove(it) }
                editor.apply()
                // -1 is Snackbar.LENGTH_SHORT.
                val snackbar = Snackbar.make(
                    activity.binding.root,
                    activity.binding.root.resources.getText(
                        R.string.settings_clear_resume_done
                    ),
                        -1
                )
                snackbar.show()
            }

            1 -> {
                val prefs = activity.applicationContext
                    .getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE)
                // i must be a valid index into subtitleColorOptions. Each option's name must be a Number.
                prefs.edit()
                    .putInt("subtitle_color", (activity.subtitleColorOptions[i].name as Number).toInt())
                    .apply()
                activity.refreshSubtitleColor()
                di.dismiss()
            }

            2 -> {
                val prefs = activity.applicationContext
                    .getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE)
                // As with color, i must index subtitleScaleOptions and the option's name must be a
                // Number, saved here as a Float.
                prefs.edit()
                    .putFloat("subtitle_scale", (activity.subtitleScaleOptions[i].name as Number).toFloat())
                    .apply()
                activity.refreshSubtitleScale()
                di.dismiss()
            }

            3 -> {
                SettingsResetHelper.save(activity, emptyList())
                SettingsResetHelper.apply()
                val snackbar = Snackbar.make(
                    activity.binding.root,
                    activity.binding.root.resources.getText(
                        R.string.settings_reset_tips_done
                    ),
                        -1
                )
                snackbar.show()
            }

            else -> {
                val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Wipes all of this app's data, these preferences included.
                manager.clearApplicationUserData()
            }
        }
    }
}
