/*
 * Forwards every delivered value to the lambda; onChanged never reads id.
 */
package event

import androidx.lifecycle.Observer

/** Hands each event to onEvent; id tells the fragment's observers apart. */
class EventObserver<T>(private val onEvent: (T) -> Unit, val id: Int) : Observer<T> {
    override fun onChanged(value: T) {
        onEvent(value)
    }
}
