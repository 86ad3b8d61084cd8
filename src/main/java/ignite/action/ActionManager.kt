package ignite.action

import android.os.Bundle
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.PerformActionResponse
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error

/** Sends the host app's action requests to the service, one at a time. */
interface ActionManager {
    fun enqueue(request: Request)

    class Request(
        val packageName: String,
        val actionType: String,
        val metadata: Bundle,
        val callback: IResponseCallback<PerformActionResponse, Error, Progress>
    )
}
