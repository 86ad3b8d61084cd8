package observable

import listener.ValueListener

/*
* Publishes values to its listeners, or keeps the value while there are none
*/
open class ValueObservable<T> {
    private val listeners = mutableListOf<ValueListener<T>?>()
    private var value: T? = null

    /**
     * Without listeners only the latest value is kept, overwriting earlier ones; null listeners
     * are skipped.
     */
    fun publish(value: T) {
        if (listeners.isEmpty()) {
            this.value = value
        } else {
            listeners.forEach {
                it?.onValue(value)
            }
        }
    }

    /** Adds [listener] and hands it the value kept while there was none. */
    fun addListener(listener: ValueListener<T>?) {
        listeners.add(listener)
        if (listener != null) value?.let {
            value = null
            listener.onValue(it)
        }
    }

    fun clearListeners() {
        listeners.clear()
    }
}
