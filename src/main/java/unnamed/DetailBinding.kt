package unnamed

import android.widget.TextView

// Declared with just the views the launcher's dispatchers read; the detail screen's issue fills it.
class DetailBinding(@JvmField val episodeLabel: TextView, @JvmField val playButton: TextView)
