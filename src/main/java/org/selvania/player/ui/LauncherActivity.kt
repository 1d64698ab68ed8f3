package org.selvania.player.ui

import android.content.Intent
import android.os.Bundle

import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import unnamed.AppConfigProvider
import unnamed.BaseActivity
import unnamed.LauncherBackdropLoader
import unnamed.LauncherBinding
import unnamed.LauncherClickListener
import unnamed.RemoteConfigRefresher

/**
 * The entry screen: a drawer with Settings and About, the paste-URL player start and a backdrop.
 * Each launch first passes the gate: the remote config decides on a forced update and the app lock.
 */
class LauncherActivity : BaseActivity() {
    lateinit var binding: LauncherBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LauncherBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener(LauncherClickListener(this, 0))
        binding.pasteUrlButton.setOnClickListener(LauncherClickListener(this, 1))
        binding.settingsItem.setOnClickListener(LauncherClickListener(this, 2))
        binding.aboutItem.setOnClickListener(LauncherClickListener(this, 3))
        lifecycleScope.launch { LauncherBackdropLoader(this@LauncherActivity).load() }
        if (savedInstanceState == null) {
            lifecycleScope.launch { RemoteConfigRefresher(this@LauncherActivity) { route() }.refresh() }
        }
    }

    // Forced update first, then the lock; past both, Browse opens above this screen.
    private fun route() {
        val config = AppConfigProvider.get(this)
        val versionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
        val unlocked = getSharedPreferences("app_lock", MODE_PRIVATE).getInt("unlocked_generation", Int.MIN_VALUE)
        when {
            versionCode < config.minVersionCode -> {
                startActivity(Intent(this, ForceUpdateActivity::class.java))
                finish()
            }
            config.lockEnabled && unlocked != config.lockGeneration -> {
                startActivity(Intent(this, LockActivity::class.java))
                finish()
            }
            else -> startActivity(Intent(this, BrowseActivity::class.java))
        }
    }
}
