package unnamed

/** Types of player fields that are declared and never read. */
class OverlayController
class ControlsController
class SessionState
class TrackManager
enum class AspectMode { NONE }
class ActivityCallback(owner: Any, kind: Int)
