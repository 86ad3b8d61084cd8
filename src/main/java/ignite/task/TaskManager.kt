package ignite.task

import android.os.Bundle
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfoResponse
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error

/** Sends the host app's task-info requests to the service, one at a time. */
interface TaskManager {
    fun enqueue(request: Request)

    class Request(
        val taskId: String,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>,
        val metadata: Bundle
    )
}
