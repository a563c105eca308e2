/*
 * set uses setValue, which LiveData allows only on the main thread; isSet reads null as false.
 */
package livedata

class Flag : LiveEvent<Boolean>() {
    fun set(value: Boolean) {
        this.value = value
    }

    fun isSet(): Boolean = value == true
}
