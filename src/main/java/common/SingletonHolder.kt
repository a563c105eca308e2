/*
 * Double-checked locking: once a non-null instance exists, calls read the volatile field without
 * locking and ignore their argument.
 */
package common

/**
 * Base for a companion object that creates its class once, from the argument of the first call.
 */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator(arg).also { instance = it }
    }
}
