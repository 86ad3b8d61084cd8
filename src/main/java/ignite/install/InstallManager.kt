/*
 * An install request lists the packages to install and carries metadata and action bundles, a
 * Context, and a callback that may be null.
 */
package ignite.install

import android.content.Context
import android.os.Bundle
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationProgress
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationResponse
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError

/** Sends the host app's install requests to the service, one at a time. */
interface InstallManager {
    fun enqueue(request: Request)

    /**
     * AppDetailsManagerConfig-style sending in InstallManagerConfig passes packageNames, metadata,
     * action and callback to install. context is not used there.
     */
    class Request(
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val metadata: Bundle,
        val action: Bundle,
        val context: Context,
        val packageNames: List<String>
    )
}
