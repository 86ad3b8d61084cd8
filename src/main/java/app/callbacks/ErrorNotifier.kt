/*
 * Captures a callback and an error so the error can be delivered later by invoking this function
 * object.
 */
package app.callbacks

import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error

class ErrorNotifier(
    private val callback: IResponseCallback<*, Error, *>,
    private val error: Error,
) : () -> Unit {
    override fun invoke() {
        callback.onError(error)
    }
}
