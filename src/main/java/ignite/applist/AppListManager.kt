package ignite.applist

import android.os.Bundle
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.AppListResponse
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error

/** Sends the host app's application-list requests to the service, one at a time. */
interface AppListManager {
    fun enqueue(request: Request)

    class Request(
        val callback: IResponseCallback<AppListResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle
    )
}
