package org.selvania.player.ui

import unnamed.BaseActivity

// Started from the launcher's drawer; the about screen's issue fills it.
class AboutActivity : BaseActivity()
