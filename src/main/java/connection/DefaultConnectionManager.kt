/*
 * Holds the connection state: reset returns it to DISCONNECTED and isConnected tests it against
 * CONNECTED. Every change goes through setState, and only a change to CONNECTED calls the api.
 */
package connection

import android.content.Context
import app.callbacks.TaskResponseHandler
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.internal.models.Data
import ignite.connection.ConnectionManager
import ignite.connection.ConnectionManager.ConnectionState
import ignite.service.IgniteServiceApi
import logging.Logger
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * On CONNECTED, sends the partner id and secret to the service; its acceptance calls back
 * onConnected, its refusal notifyError.
 */
class DefaultConnectionManager(
    private val logger: Logger,
    private val api: IgniteServiceApi,
    private val context: WeakReference<Context>,
    private val connectCallback: WeakReference<ConnectionManager.ConnectCallback>,
    private val partnerId: String?,
    private val clientSecret: String
) : ConnectionManager {
    /**
     * Volatile, so a write from the reply handler is seen by isConnected on other threads.
     */
    @Volatile
    private var state = ConnectionState.DISCONNECTED

    override fun reset() = setState(ConnectionState.DISCONNECTED)

    override fun isConnected() = state == ConnectionState.CONNECTED

    override fun setState(state: ConnectionState) {
        logger.debug("connection state ${this.state} -> $state (${context.get()?.packageName})")
        this.state = state
        if (state == ConnectionState.CONNECTED) {
            // Each change to CONNECTED sends a new connect call, so setting CONNECTED twice sends
            // two.
            api.connect(partnerId, clientSecret, object : TaskResponseHandler(false) {
                override fun onCommandStarted(payload: String?) {
                    // Through the weak reference, an acceptance is dropped if the callback has
                    // been collected.
                    connectCallback.get()?.onConnected()
                }

                override fun onFailure(payload: String?) {
                    // The state drops before the payload is checked, so even a null payload leaves
                    // isConnected false.
                    this@DefaultConnectionManager.state = ConnectionState.DISCONNECTED
                    // The error takes its code from a required field, so a missing code throws
                    // from getInt. optString gives an empty message when there is none.
                    val error = JSONObject(Data.fromJson(payload ?: return).jsonData)
                    connectCallback.get()?.notifyError(Error(error.getInt("code"), error.optString("message")))
                }
            })
        }
    }
}
