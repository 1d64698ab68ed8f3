/*
 * Builds the settings screen, whose taps are all handled by SettingsClickListener with a mode
 * number per row. Seven switches are read from and written straight to AppSettings.prefs.
 * updateSummaries fills the text under the language, subtitle language, size and colour rows from
 * the same prefs, and refreshScreen recreates the activity after a language change. updateLayout
 * shows or hides the "more below" arrow, and runs on every scroll.
 */
package org.selvania.player.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.google.android.material.appbar.MaterialToolbar
import java.util.Locale
import kotlin.math.abs
import org.selvania.player.R
import unnamed.AppSettings
import unnamed.BaseActivity
import unnamed.NamedValue
import unnamed.LayoutListener
import unnamed.SettingsBinding
import unnamed.SettingsClickListener

/**
 * Settings: language, subtitle language, size and colour, seven switches, clear resume positions,
 * reset tips, check for updates, bug report, About and reset app. Three quick taps on the version
 * line open the Easter-egg dialog.
 */
class SettingsActivity : BaseActivity() {
    lateinit var binding: SettingsBinding
    /**
     * lastTapTime and tapCount track taps on the version line toward the three quick taps that
     * open the Easter-egg dialog.
     */
    @JvmField var lastTapTime = 0L
    @JvmField var tapCount = 0

    /** Subtitle sizes: the scale, with its label. */
    @JvmField val subtitleScaleOptions = listOf(
        NamedValue(0.75f, R.string.settings_size_small),
        NamedValue(1.0f, R.string.settings_size_normal),
        NamedValue(1.4f, R.string.settings_size_large),
        NamedValue(1.8f, R.string.settings_size_huge)
    )

    /** Subtitle colours: the colour, with its label. */
    @JvmField val subtitleColorOptions = listOf(
        NamedValue(Color.WHITE, R.string.subtitle_color_white),
        NamedValue(Color.parseColor("#FFEB3B"), R.string.subtitle_color_yellow),
        NamedValue(Color.parseColor("#00E5FF"), R.string.subtitle_color_cyan),
        NamedValue(Color.parseColor("#69F0AE"), R.string.subtitle_color_green)
    )

    /**
     * The chosen language must wrap the base context before any resources are loaded, so
     * recreate() after a language change shows the new language.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppSettings.wrapLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The toolbar's back arrow uses mode 0, so the rows below start at 1; for example aboutRow
        // is mode 1 and subtitleColorRow is mode 18.
        ActivityCompat.requireViewById<MaterialToolbar>(this, R.id.toolbar)
            .setNavigationOnClickListener(SettingsClickListener(this, 0))
        // The rows in the order of SettingsClickListener's modes 1 to 18.
        intArrayOf(
            R.id.aboutRow, R.id.languageRow, R.id.bugReportRow, R.id.checkUpdatesRow, R.id.clearResumeRow,
            R.id.resetTipsRow, R.id.resetAppRow, R.id.versionRow, R.id.darkModeRow, R.id.autoPlayRow,
            R.id.subtitlesRow, R.id.hardwareDecodeRow, R.id.wifiOnlyRow, R.id.subtitleLanguageRow,
            R.id.notificationsRow, R.id.subtitleSizeRow, R.id.analyticsRow, R.id.subtitleColorRow
        ).forEachIndexed { i, id -> ActivityCompat.requireViewById<View>(this, id).setOnClickListener(SettingsClickListener(this, i + 1)) }
        // Each switch saves its key; the two that the player reads start from the player's default.
        val prefs = AppSettings.prefs(this)
        listOf(
            Triple(binding.darkModeSwitch, "dark_mode", false),
            Triple(binding.autoPlaySwitch, "autoplay_next", true),
            Triple(binding.subtitlesSwitch, "auto_enable_subtitles", true),
            Triple(binding.hardwareDecodeSwitch, "hardware_decode", false),
            Triple(binding.wifiOnlySwitch, "wifi_only", false),
            Triple(binding.notificationsSwitch, "notifications", false),
            Triple(binding.analyticsSwitch, "analytics", false)
        ).forEach { (switch, key, default) ->
            switch.isChecked = prefs.getBoolean(key, default)
            // The listener is set after isChecked, so setting the stored value does not write it
            // back.
            switch.setOnCheckedChangeListener { _, checked -> prefs.edit().putBoolean(key, checked).apply() }
        }
        // The version line shows the version name and the long version code together.
        val info = packageManager.getPackageInfo(packageName, 0)
        ActivityCompat.requireViewById<TextView>(this, R.id.versionRow).text =
            getString(R.string.about_version_fmt, info.versionName, info.longVersionCode)
        val scroll = ActivityCompat.requireViewById<ScrollView>(this, R.id.settingsScroll)
        // The listener runs on global layout, and the scroll listener calls updateLayout, so the
        // arrow is updated both after layout and while scrolling.
        scroll.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(2, this))
        scroll.setOnScrollChangeListener { _, _, _, _, _ -> updateLayout() }
        updateSummaries()
    }

    /** After a language change: the screen again, in that language. */
    fun refreshScreen() = recreate()

    /** The summaries under the language, subtitle language, size and colour rows. */
    fun updateSummaries() {
        val language = AppSettings.prefs(this).getString("language", "system")
        // Maps the stored code to a label index: "nl" gives 2, and any unknown code (indexOf gives
        // -1) is raised to 0, the system label.
        val languageIndex = listOf("system", "en", "nl").indexOf(language).coerceAtLeast(0)
        summary(R.id.languageSummary).setText(
            intArrayOf(R.string.settings_lang_system, R.string.settings_lang_en, R.string.settings_lang_nl)[languageIndex]
        )
        val code = AppSettings.getSubtitleLanguage(this)
        // Each language is named in its own language with a capital first letter, so "nl" shows as
        // "Nederlands" whatever the app language.
        summary(R.id.subtitleLanguageSummary).text =
            Locale(code).getDisplayLanguage(Locale(code)).replaceFirstChar { it.uppercase(Locale.getDefault()) }
        refreshSubtitleScale()
        refreshSubtitleColor()
    }

    fun refreshSubtitleScale() {
        val scale = AppSettings.prefs(this).getFloat("subtitle_scale", 1f)
        // A tolerance of 0.01 is used instead of exact float equality; 1.4 matches Large, while a
        // stored 1.2 matches nothing and leaves the summary blank.
        showOption(R.id.subtitleSizeSummary, subtitleScaleOptions.firstOrNull { abs(it.name as Float - scale) < 0.01f })
    }

    fun refreshSubtitleColor() {
        val color = AppSettings.prefs(this).getInt("subtitle_color", Color.WHITE)
        // Colours must match exactly; a stored colour that is not in the four options leaves the
        // summary blank.
        showOption(R.id.subtitleColorSummary, subtitleColorOptions.firstOrNull { it.name == color })
    }

    /** The "more below" arrow shows while the list can scroll further down. */
    fun updateLayout() {
        val scroll = ActivityCompat.requireViewById<ScrollView>(this, R.id.settingsScroll)
        val more = ActivityCompat.requireViewById<View>(this, R.id.settingsMore)
        // canScrollVertically(1) is true while content remains below; INVISIBLE keeps the arrow's
        // space so the layout does not shift.
        more.visibility = if (scroll.canScrollVertically(1)) View.VISIBLE else View.INVISIBLE
    }

    private fun summary(id: Int): TextView = ActivityCompat.requireViewById(this, id)

    private fun showOption(id: Int, option: NamedValue?) {
        // Each option's name is the stored value and its value is the label's string resource.
        summary(id).text = if (option == null) "" else getString(option.value as Int)
    }
}
