package ignite.inventory

import android.os.Bundle
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error

/** Sends the host app's inventory requests to the service, one at a time. */
interface InventoryManager {
    fun enqueue(request: Request)

    class Request(
        val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>,
        val metadata: Bundle,
        val action: Bundle
    )
}
