/*
 * Sets the about layout, fills the version line with the package's versionName and long version
 * code, and keeps two more-indicators in step with their scroll views. Each check runs on every
 * global layout and every scroll change. That way it holds when the text first lays out, when
 * sizes change and while scrolling.
 */
package org.selvania.player.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import org.selvania.player.R
import unnamed.AppSettings
import unnamed.BaseActivity
import unnamed.LayoutListener

/** About: the app's name and version, and the changelog; an arrow shows while a part has more below. */
class AboutActivity : BaseActivity() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppSettings.wrapLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Flags 0 ask only for the basic package info, which holds both version fields.
        val info = packageManager.getPackageInfo(packageName, 0)
        ActivityCompat.requireViewById<TextView>(this, R.id.aboutVersion).text =
            getString(R.string.about_version_fmt, info.versionName, info.longVersionCode)
        val mainScroll = ActivityCompat.requireViewById<ScrollView>(this, R.id.aboutScroll)
        val mainMore = ActivityCompat.requireViewById<View>(this, R.id.aboutMore)
        val changelogScroll = ActivityCompat.requireViewById<ScrollView>(this, R.id.changelogScroll)
        val changelogMore = ActivityCompat.requireViewById<View>(this, R.id.changelogMore)
        // canScrollVertically(1) asks whether content remains below; INVISIBLE rather than GONE
        // keeps the arrow's space, so showing or hiding it does not shift the layout.
        val updateMainIndicator: () -> Unit = { mainMore.visibility = if (mainScroll.canScrollVertically(1)) View.VISIBLE else View.INVISIBLE }
        val updateChangelogIndicator: () -> Unit =
            { changelogMore.visibility = if (changelogScroll.canScrollVertically(1)) View.VISIBLE else View.INVISIBLE }
        mainScroll.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(1, updateMainIndicator))
        changelogScroll.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(0, updateChangelogIndicator))
        mainScroll.setOnScrollChangeListener { _, _, _, _, _ -> updateMainIndicator() }
        changelogScroll.setOnScrollChangeListener { _, _, _, _, _ -> updateChangelogIndicator() }
    }
}
