/*
 * Sets the force-update layout, shows the config's message and gives the update button a
 * ClickDispatcher built with the config.
 */
package org.selvania.player.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat

import org.selvania.player.R

import unnamed.AppConfigProvider
import unnamed.BaseActivity
import unnamed.ClickDispatcher

/** Shown while this version is below the config's minimum; its one way on is the update. */
class ForceUpdateActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)
        // The config is read once at creation; later changes do not reach this screen.
        val config = AppConfigProvider.get(this)
        ActivityCompat.requireViewById<TextView>(this, R.id.forceUpdateMessage).text =
            config.forceUpdateMessage.ifBlank { getString(R.string.force_update_message) }
        ActivityCompat.requireViewById<View>(this, R.id.updateButton).setOnClickListener(ClickDispatcher(config, 1, this))
    }
}
