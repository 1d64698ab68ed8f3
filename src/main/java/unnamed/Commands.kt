package unnamed

import java.util.Objects

/** Small helpers of the generated equals/hashCode code, and TMDB paths. */
object Commands {
    /** One step of a field-by-field hash: (hash + the value's hash, 0 for null) * factor. */
    @JvmStatic
    fun combine(value: Any?, hash: Int, factor: Int): Int = (hash + (value?.hashCode() ?: 0)) * factor

    @JvmStatic
    fun concat(first: String, second: String) = first + second

    @JvmStatic
    fun concat3(first: String, second: String, third: String) = first + second + third

    /** [indexLabel] + [index] + [sizeLabel] + [size], e.g. "Index:3, Size:2". */
    @JvmStatic
    fun outOfBoundsMessage(index: Int, size: Int, indexLabel: String, sizeLabel: String) = indexLabel + index + sizeLabel + size

    /** Fails with a NullPointerException on a null value. */
    @JvmStatic
    fun validate(value: Any?) {
        Objects.requireNonNull(value)
    }

    /** [prefix] + [id] + [suffix], e.g. "/movie/" + 42 + "/similar". */
    @JvmStatic
    fun buildPath(prefix: String, suffix: String, id: Int) = prefix + id + suffix

    /** Appends [value] and [suffix] and returns the text, e.g. the end of a generated toString. */
    @JvmStatic
    fun appendLast(builder: StringBuilder, value: Any?, suffix: String) = builder.append(value).append(suffix).toString()

    /** [prefix] + [number] + [suffix], e.g. " (" + 2 + ")". */
    @JvmStatic
    fun format(prefix: String, suffix: String, number: Int) = prefix + number + suffix

    /** Logs a failure as a warning: [prefix] + [message]. */
    @JvmStatic
    fun log(prefix: String, message: String?, tag: String) = android.util.Log.w(tag, prefix + message)
}
