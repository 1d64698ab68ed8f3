package unnamed

/** The value of a decision that no thread has made yet (kotlinx's NO_DECISION). */
object UninitializedMarker {
    @JvmField
    val UNINITIALIZED = Any()
}
