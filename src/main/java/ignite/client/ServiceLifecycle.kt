/*
 * Connects and disconnects the service, and only disconnect's callback may be null.
 */
package ignite.client

import com.digitalturbine.ignite.cl.aidl.client.callbacks.IConnectionCallback

interface ServiceLifecycle {
    fun connect(callback: IConnectionCallback)
    fun disconnect(callback: IConnectionCallback?)
}
