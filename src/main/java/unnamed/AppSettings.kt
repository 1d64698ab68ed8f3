package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import java.util.Locale

/** The app's settings file, selvania_prefs, and the language it applies to each screen. */
object AppSettings {
    @JvmStatic
    fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE)

    /** The subtitle language picked in Settings, English until one is picked. */
    @JvmStatic
    fun getSubtitleLanguage(context: Context): String = prefs(context).getString("pref_subtitle_lang", "en") ?: "en"

    /** [base] in the language chosen in Settings; "system" leaves it as it is. */
    @JvmStatic
    fun wrapLocale(base: Context): Context {
        val code = base.getSharedPreferences("selvania_prefs", Context.MODE_PRIVATE).getString("language", "system") ?: "system"
        if (code == "system") return base
        val config = Configuration(base.resources.configuration)
        config.setLocale(Locale.forLanguageTag(code))
        return base.createConfigurationContext(config)
    }

    /** Whether subtitles get a dark background (subtitle_bg). */
    @JvmStatic
    fun isSubtitleBackgroundEnabled(context: Context) = prefs(context).getBoolean("subtitle_bg", false)
}
