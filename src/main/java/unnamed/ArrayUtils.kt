package unnamed

object ArrayUtils {
    /** The index of [value] in the first [size] sorted elements of [array], else the complement of where it would go. */
    @JvmStatic
    fun binarySearch(size: Int, value: Int, array: IntArray) = java.util.Arrays.binarySearch(array, 0, size, value)
}
