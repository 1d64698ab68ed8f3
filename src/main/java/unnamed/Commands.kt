package unnamed

/** Small helpers of the generated equals/hashCode code. */
object Commands {
    /** One step of a field-by-field hash: (hash + the value's hash, 0 for null) * factor. */
    @JvmStatic
    fun combine(value: Any?, hash: Int, factor: Int): Int = (hash + (value?.hashCode() ?: 0)) * factor
}
