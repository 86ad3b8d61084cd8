package ignite.connection

import com.digitalturbine.ignite.cl.aidl.client.models.error.Error

/**
 * Hears the errors that end the connection to the service.
 */
interface ConnectionObserver {
    fun notifyError(error: Error)
}
