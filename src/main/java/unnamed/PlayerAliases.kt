package unnamed

import androidx.appcompat.app.AlertDialog
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.ui.SubtitleView
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.TextTrackStyle
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.images.WebImage
import kotlinx.coroutines.Job

// The player's pieces name one thing by several names; in Kotlin each name points at the one type.

/** The cast session (the stand-in's CastSession). */
typealias CastConnection = CastSession
typealias ReceiverSession = CastSession
typealias PlayerSession = CastSession

/** The cast metadata, subtitle style and poster image. */
typealias CastMetadata = MediaMetadata
typealias CastTextStyle = TextTrackStyle
typealias CastImage = WebImage

/** A stream source, its subtitle tracks, a search result and the flag of one page load. */
typealias StreamInfo = CancelToken
typealias StreamSubtitle = SubtitleTrack2
typealias SubtitleInfo = SubtitleTrack2
typealias ExternalSubtitle = SubtitleTrack
typealias LinkFlag = DeliveryCallback

/** A next-episode prompt's season and episode. */
typealias NextEpisode = HttpHeader

/** The player's jobs, runnables, receiver, listeners and views. */
typealias DeferredJob = Job
typealias LoadTask = Job
typealias PlaybackTask = Job
typealias DelayedRunnable = PlayerRunnable
typealias PipReceiver = PlaybackController3
typealias GestureHelper = ActivityGestureListener
typealias SourceLoader = VideoSourceFetcher
typealias PlaybackTracker = ProgressUpdater
typealias PlaybackSession = CastSession
typealias TrackSelection = TrackSelectionOverride
typealias CaptionRenderer = SubtitleView
typealias DialogWrapper = AlertDialog

/** Types of state the player declares fields of and nothing reads yet. */
class OverlayController
class ControlsController
class SessionState
class TrackManager
enum class AspectMode { NONE }
class ActivityCallback(owner: Any, kind: Int)
