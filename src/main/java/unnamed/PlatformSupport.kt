package unnamed

/** One name for several small library objects, told apart by kind; ViewTagIterator keeps one (16) in [cache]. */
class PlatformSupport(@JvmField val kind: Int) {
    companion object {
        @JvmField var cache: PlatformSupport? = null
    }
}
