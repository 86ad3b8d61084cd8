/*
 * Hears connects and disconnects; a disconnect may carry a message.
 */
package com.digitalturbine.ignite.cl.aidl.client.callbacks

interface IConnectionCallback {
    fun onConnected()
    fun onDisconnected()
    fun onDisconnected(message: String?)
}
