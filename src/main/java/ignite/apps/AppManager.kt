package ignite.apps

import android.os.Bundle

/** Sends the host app's task cancellations to the service, one at a time. */
interface AppManager {
    fun enqueue(request: Request)

    class Request(val taskId: String, val metadata: Bundle)
}
