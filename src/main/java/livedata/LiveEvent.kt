/*
 * Counts every setValue in version and wraps each observer so it forwards a value only when the
 * count has grown since it registered.
 */
package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData whose observers get only the values set after they started observing, so a
 * recreated view is not handed the last event again.
 */
open class LiveEvent<T> : MutableLiveData<T>() {
    private var version = 0

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val since = version
        // E.g. registering at version 3 skips the replay of the current value on start; the next
        // setValue makes version 4 and passes.
        super.observe(owner) { if (version > since) observer.onChanged(it) }
    }
}
