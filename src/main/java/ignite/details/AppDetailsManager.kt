/*
 * A details request names one package and carries metadata and action bundles, a Context, and a
 * callback that may be null.
 */
package ignite.details

import android.content.Context
import android.os.Bundle
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.AppDetailsResponse
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error

/** Sends the host app's application-details requests to the service, one at a time. */
interface AppDetailsManager {
    fun enqueue(request: Request)

    /**
     * AppDetailsManagerConfig passes packageName, metadata, action and callback to the service.
     * context is carried but not used in that call.
     */
    class Request(
        val packageName: String,
        val callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle,
        val context: Context
    )
}
