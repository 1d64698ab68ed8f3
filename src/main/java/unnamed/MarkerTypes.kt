package unnamed

// The base types of the small marker and value classes in this package (AbstractCallback,
// ConfigHolder, DefaultFlags, Matcher2, NoOpPlaybackListener, ResultCallback2, RetryPredicate,
// Seekable, SharedInstances, TaggedKey, TaggedWeakReference, TypedListenerMarker): only what those
// files use of them. Where they come from is not known.

interface CallbackHandler

interface ConfigValue

abstract class FlagsBase

interface Candidate

/** Hears a player's state, progress and errors. */
abstract class PlaybackListener {
    abstract fun onStateChanged(playbackState: Int)
    abstract fun onProgressChanged(currentSeconds: Int, currentPercent: Float, currentPixel: Int)
    abstract fun onError(errorCode: Int)
}

interface Resumable

interface Retryable

interface Named

class SharedObject

interface Keyed {
    fun keyId(): Int
}

interface ContextReferent

interface BaseListener
