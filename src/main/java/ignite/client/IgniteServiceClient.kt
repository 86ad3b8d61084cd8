/*
 * Declares the client contract for the Ignite service, combining the Android ServiceConnection
 * binding callbacks with ServiceLifecycle. Each request returns nothing directly. Its result,
 * error or progress arrives through an IResponseCallback typed for that request.
 */
package ignite.client

import android.content.ServiceConnection
import android.os.Bundle
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.AppDetailsResponse
import com.digitalturbine.ignite.cl.aidl.client.models.AppListResponse
import com.digitalturbine.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationProgress
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationResponse
import com.digitalturbine.ignite.cl.aidl.client.models.PerformActionResponse
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfoResponse
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError

interface IgniteServiceClient : ServiceConnection, ServiceLifecycle {
    fun isConnected(): Boolean

    /**
     * The first three requests make the callback optional and default extras and options to empty
     * Bundles; the later requests require every argument.
     */
    fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>? = null,
        extras: Bundle = Bundle(),
        options: Bundle = Bundle()
    )

    fun getApplicationDetails(
        packageName: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>? = null,
        extras: Bundle = Bundle(),
        options: Bundle = Bundle()
    )

    /**
     * Installation reports through its own error and progress types instead of the general Error
     * and Progress.
     */
    fun installApplications(
        packageNames: List<String>,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        metadata: Bundle = Bundle(),
        options: Bundle = Bundle()
    )

    fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>,
        extras: Bundle,
        options: Bundle
    )

    fun performAction(
        packageName: String,
        actionName: String,
        extras: Bundle,
        callback: IResponseCallback<PerformActionResponse, Error, Progress>
    )

    /**
     * Task queries and cancellation identify work by a task ID string; cancelTask takes no
     * callback.
     */
    fun getTaskInfo(
        taskId: String,
        extras: Bundle,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>
    )

    fun cancelTask(taskId: String, extras: Bundle)

    /**
     * The version may be null.
     */
    fun version(): String?
}
