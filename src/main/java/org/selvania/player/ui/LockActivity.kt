package org.selvania.player.ui

import android.os.Bundle

import unnamed.BaseActivity
import unnamed.ClickDispatcher
import unnamed.ErrorHolder

/** The app lock: the password must match the remote config before the app opens. */
class LockActivity : BaseActivity() {
    lateinit var binding: ErrorHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ErrorHolder.inflate(layoutInflater)
        setContentView(binding.root)
        binding.unlockButton.setOnClickListener(ClickDispatcher(binding, 3, this))
    }
}
