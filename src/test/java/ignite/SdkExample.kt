/*
 * Drives the service client end to end under Robolectric. Before each test, the setup registers a
 * client id and installs the service on the test application. The test then connects, asks for the
 * application list from inside the connect callback, and installs a package from inside the list
 * callback. Each step prints what it receives, so the output shows the order in which the
 * callbacks arrived. Replies supplies the shared error, start and scheduled handlers, so each
 * subclass writes only onSuccess.
 */
package ignite

import android.os.Looper
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.common.RequestConfig
import com.digitalturbine.ignite.cl.aidl.client.models.AppListResponse
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationProgress
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationResponse
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfo
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError
import ignite.client.IgniteServiceClient2
import ignite.service.IgniteServiceClient
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host app's part: connect, list the applications, install one. */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        Device.setClientId(app, "example-client")
        Device.installService(app)
    }

    @Test
    fun listAndInstall() {
        val service = IgniteServiceClient(IgniteServiceClient2(app, "example-secret"))
        service.connect(object : IConnectionCallback {
            override fun onConnected() {
                println("connected")
                service.getApplications(object : Replies<AppListResponse, Error, Progress>() {
                    override fun onSuccess(response: AppListResponse) {
                        println("applications: " + response.applications.map { it.packageName })
                        // Installs the first package in the list. The call sits inside onSuccess,
                        // so it runs only after the list has arrived and only on a successful
                        // reply.
                        service.install(response.applications[0].packageName, InstallReplies(), RequestConfig())
                    }
                })
            }

            // There are two disconnect overloads. The one with a message may receive null, and a
            // Kotlin string template then prints the word null.
            override fun onDisconnected() = println("disconnected")
            override fun onDisconnected(message: String?) = println("disconnected: $message")
        })
        // Runs every task posted to the main looper. Callbacks posted there, and the list and
        // install calls nested in them, therefore finish before the test returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    class InstallReplies : Replies<InstallationResponse, InstallationError, InstallationProgress>() {
        override fun onSuccess(response: InstallationResponse) = println("installed: " + response.application.packageName)
    }

    /**
     * E is bounded by Error so onError can print code and message for any error kind, whether it
     * is a plain Error or an InstallationError.
     */
    abstract class Replies<R, E : Error, P> : IResponseCallback<R, E, P> {
        override fun onError(error: E) = println("error: ${error.code} ${error.message}")
        override fun onStart(taskInfo: TaskInfo) = println("started: " + taskInfo.taskId)
        override fun onScheduled(taskInfo: TaskInfo) = println("scheduled: " + taskInfo.taskId)
    }
}
