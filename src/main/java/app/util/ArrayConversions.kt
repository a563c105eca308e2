/*
 * Copies a collection into an array by walking its iterator instead of trusting its size. The
 * array grows by about half again when the iterator yields more elements, and is trimmed when it
 * yields fewer. toArrayWith fills the caller's array when it is large enough.
 */
package app.util

@JvmField
val EMPTY_ARRAY = arrayOfNulls<Any>(0)

fun <T> Collection<T>.toArray(): Array<T> {
    val n = size
    // Empty collections share the single EMPTY_ARRAY.
    if (n == 0) return EMPTY_ARRAY as Array<T>
    val it = iterator()
    if (!it.hasNext()) return EMPTY_ARRAY as Array<T>
    var rs = arrayOfNulls<Any>(n)
    var i = 0
    while (true) {
        rs[i++] = it.next()
        if (i >= rs.size) {
            if (!it.hasNext()) return rs as Array<T>
            // Grows by about 1.5×, for example i = 10 gives 31 >>> 1 = 15. If the result does not
            // exceed i, it is capped at Int.MAX_VALUE - 2.
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            rs = rs.copyOf(newSize)
        } else if (!it.hasNext()) {
            // The iterator yielded fewer elements than size, so the array is trimmed to length i.
            return rs.copyOf(i) as Array<T>
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> Collection<T>.toArrayWith(array: Array<T>): Array<T> {
    val n = size
    if (n == 0) {
        // When the collection is empty, a null is written at index 0 of the caller's array if it
        // has room.
        if (array.size > 0) array[0] = null as T
        return array
    }
    val it = iterator()
    if (!it.hasNext()) {
        if (array.size > 0) array[0] = null as T
        return array
    }
    // Reuses the caller's array when n fits; otherwise reflection builds an array of the same
    // component type with length n.
    var rs = if (n <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, n) as Array<T>
    var i = 0
    while (true) {
        rs[i++] = it.next()
        if (i >= rs.size) {
            if (!it.hasNext()) return rs
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            rs = rs.copyOf(newSize) as Array<T>
        } else if (!it.hasNext()) {
            if (rs === array) {
                // In the caller's array, a null right after the last element marks where the
                // copied elements end.
                array[i] = null as T
                return array
            } else {
                return rs.copyOf(i) as Array<T>
            }
        }
    }
}
