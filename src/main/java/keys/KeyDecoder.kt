/*
 * Each call throws UnsupportedOperationException before using any of the four arguments, so the
 * String result is never produced.
 */
package keys

/**
 * The billing key is hidden in four string parts. No decoder ships: decoding always refuses.
 */
object KeyDecoder {
    fun decode(k: String, r: String, s: String, m: String): String =
        throw UnsupportedOperationException("No key decoder")
}
