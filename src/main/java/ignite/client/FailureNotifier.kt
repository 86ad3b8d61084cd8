/*
 * Posted task that tells a single callback, fixed when the task is built, that the connection
 * attempt failed.
 */
package ignite.client

import com.digitalturbine.ignite.cl.aidl.client.callbacks.IConnectionCallback

class FailureNotifier(private val callback: IConnectionCallback) : () -> Unit {
    override fun invoke() {
        callback.onDisconnected("Connection failed to unknown reason.")
    }
}
