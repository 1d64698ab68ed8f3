package org.selvania.player.ui

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import unnamed.BaseActivity
import unnamed.LauncherBackdropLoader
import unnamed.LauncherBinding
import unnamed.LauncherClickListener

/** The entry screen: a drawer with Settings and About, the paste-URL player start and a backdrop. */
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
    }

    companion object {
        const val SCREEN_ID = 0
        const val INIT_FLAG = 0
    }
}
