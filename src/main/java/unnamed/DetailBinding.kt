package unnamed

import android.widget.TextView

// Declared with just the views the dispatchers read; the detail screen's issue fills it.
class DetailBinding(
    @JvmField val seasonText: TextView,
    @JvmField val episodeText: TextView,
    @JvmField val playButton: TextView
)
