/*
 * Binds to a system-installed Ignite remote service, keeps a list of connection callbacks and
 * sends each API request to a per-feature manager. Construction reads the client id from the host
 * app's meta-data and fails without it. connect registers a callback and binds. onServiceConnected
 * then builds an SDK from the version the service reports and replaces the default managers with
 * the SDK's, and later requests are queued on those. Connection and disconnection events go to
 * every registered callback through main-thread posts, and the binding is released only when the
 * last callback disconnects.
 */
package ignite.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.digitalturbine.ignite.aidl.sdk.R
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IConnectionCallback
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
import ignite.action.ActionManager
import ignite.action.ActionManagerConfig
import ignite.applist.AppListManager
import ignite.applist.AppListManagerConfig
import ignite.apps.AppManager
import ignite.apps.AppManagerConfig
import ignite.connection.ConnectionManager
import ignite.details.AppDetailsManager
import ignite.details.AppDetailsManagerConfig
import ignite.errors.ClientSecretException
import ignite.events.EventLogger
import ignite.install.InstallManager
import ignite.install.InstallManagerConfig
import ignite.inventory.InventoryManager
import ignite.inventory.InventoryManagerConfig
import ignite.connection.ConnectionObserver
import logging.Logger
import ignite.service.IgniteServiceApi
import ignite.task.TaskManager
import ignite.task.TaskManagerConfig
import java.util.concurrent.CopyOnWriteArrayList

class IgniteServiceClient2(
    private val context: Context,
    private val clientSecret: String
) : IgniteServiceClient, ConnectionManager.ConnectCallback, ConnectionObserver {
    companion object {
        /**
         * package name of the host application
         */
        var currentPackage: String = ""

        private const val TAG = "[Ignite Svc Cxn API]"
        private const val BIND_ACTION = "com.digitalturbine.ignite.cl.IgniteRemoteService"
        private const val CLIENT_ID = "com.digitalturbine.ignite.aidl.CLIENT_ID"
    }

    /**
     * Copy-on-write, so the main-thread loops over the callbacks can run while connect or
     * disconnect add or remove entries; connect keeps out duplicates.
     */
    val callbacks = CopyOnWriteArrayList<IConnectionCallback>()
    private var clientId: String? = null
    /**
     * Turns the bound service and the version it reports into the SDK bundle used in
     * onServiceConnected.
     */
    private val connectionFactory =
        VersionResponseParser()
    private var apiService: IgniteServiceApi? = null
    private var logger: Logger? = null
    private var connectionManager: ConnectionManager? = null
    /**
     * Default managers until onServiceConnected replaces them with the SDK's; requests queued
     * before that go to these instances.
     */
    private var appManager: AppManager = AppManagerConfig()
    private var installManager: InstallManager = InstallManagerConfig()
    private var actionManager: ActionManager = ActionManagerConfig()
    private var taskManager: TaskManager = TaskManagerConfig()
    private var inventoryManager: InventoryManager = InventoryManagerConfig()
    private var appDetailsManager: AppDetailsManager = AppDetailsManagerConfig()
    private var appListManager: AppListManager = AppListManagerConfig()


    /**
     * Notifies one callback; used when connect is called while already connected, so only the
     * caller hears onConnected again.
     */
    class ConnectedNotifier(val callback: IConnectionCallback) : () -> Unit {
        override fun invoke() {
            callback.onConnected()
        }
    }

    /**
     * The nullable callback makes this do nothing for disconnect(null).
     */
    class DisconnectNotifier(val callback: IConnectionCallback?) : () -> Unit {
        override fun invoke() {
            callback?.onDisconnected()
        }
    }

    init {
        val packageManager = context.packageManager
        val applicationInfo =
            packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Overwrites the shared companion value, so with several instances the value from the last
        // one constructed stays.
        currentPackage = context.packageName

        clientId = applicationInfo.metaData?.getString(CLIENT_ID)
        // A missing meta-data bundle or key gives null, and an empty string counts as missing;
        // either one stops construction with ClientSecretException.
        if (clientId.isNullOrEmpty()) {
            throw ClientSecretException(context.getString(R.string.a))
        }

    }

    // Package of the first service that answers the Ignite bind action from a system app, so that
    // no app installed later can take the client id and secret
    private fun getIgniteRemoteServicePackage(context: Context): String? {
        val intent = Intent(BIND_ACTION)
        val services = context.packageManager.queryIntentServices(intent, 0)
        return services.takeIf { it.isNotEmpty() }
            ?.firstOrNull { it.serviceInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 }?.serviceInfo?.packageName
    }

    override fun connect(callback: IConnectionCallback) {
        logger?.debug("$TAG connect($callback)")
        // register the connection callback
        if (!callbacks.contains(callback)) {
            logger?.debug("$TAG $callback is a new one. Adding to the list of callbacks.")
            callbacks.add(callback)
        }
        // isConnected is false while connectionManager is null, so the first call always takes
        // this binding branch.
        if (!isConnected()) {
            val packageName: String? = getIgniteRemoteServicePackage(context)
            if (packageName == null || packageName.isEmpty()) {
                // No system service answered: each registered callback, earlier ones included,
                // gets its own FailureNotifier, and all of them stay registered.
                callbacks.forEach { postOnMainThread(FailureNotifier(it)) }
            } else {
                val intent = Intent().apply {
                    // Explicit intent aimed at the class named by BIND_ACTION inside the package
                    // that was found.
                    setClassName(packageName, BIND_ACTION)
                }
                // A successful bind returns at once; the result arrives later through
                // onServiceConnected.
                if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                    return
                }
                // bindService returned false; DisconnectAllNotifier reads the callback list when
                // it runs, not at this point.
                postOnMainThread(DisconnectAllNotifier(this))
            }
            // Only the two failure branches reach this; it is skipped after a successful bind and
            // when already connected.
            EventLogger.log(
                context,
                110001,
                "Connection failed to unknown reason."
            )
        } else {
            postOnMainThread(ConnectedNotifier(callback))
        }
    }

 override fun notifyError(error : Error){

     // Callbacks get the error's message through onDisconnected, but they stay registered and the
     // binding is left in place.
     postOnMainThread {
         this.doDisconnect(error.message)
     }
 }

    override fun disconnect(callback: IConnectionCallback?) {
        logger?.debug("$TAG disconnect($callback)")
        if (callback != null) {
            logger?.debug("$TAG removing callback $callback")
            callbacks.remove(callback)
        }
        // Only the last callback leaving while connected releases the binding; e.g. with A and B
        // registered, disconnect(A) keeps the service bound for B and still tells A it is
        // disconnected.
        if (callbacks.isEmpty() && isConnected() ) {
            EventLogger.log(context, 110005, null)
            connectionManager?.reset()
            context.unbindService(this)

            logger?.debug("$TAG is disconnected")
        }
        // Runs on every call, even when the binding stays.
        runOnMainThread(DisconnectNotifier(callback))
    }

    override fun onConnected() {
        // Tells every registered callback on the main thread, then records the event.
        postOnMainThread {
            callbacks.forEach { it.onConnected() }
        }
        EventLogger.log(context, 110000, null)
    }

    override fun onServiceConnected(className: ComponentName, service: IBinder) {
        // Stored before buildSdk and set back to null in the catch block if the build throws.
        val apiService =
            ApiServiceWrapper(IgniteServiceApi.Stub.asInterface(service))
        this.apiService = apiService
        try {
            // The SDK is picked from the version the service reports, so apiService.version()
            // failing also lands in the catch block.
            val sdk = connectionFactory.buildSdk(
                apiService, apiService.version(),
                context, this, clientId, clientSecret
            )
            EventLogger.log(context, 110002, null)
            logger = sdk.logger
            connectionManager = sdk.connectionManager
            taskManager = sdk.taskManager
            inventoryManager = sdk.inventoryManager
            appManager = sdk.appManager
            appListManager = sdk.appListManager
            appDetailsManager = sdk.appDetailsManager
            installManager = sdk.installManager
            actionManager = sdk.actionManager
            logger?.debug("onServiceConnected()")
            // Done last, once every manager field holds the SDK's instance.
            connectionManager?.setState(ConnectionManager.ConnectionState.CONNECTED)
        } catch (exc: Exception) {
            // logger?.error gives Unit when a logger exists, so Log.e runs only when no logger has
            // been set yet.
            logger?.error(exc) ?: Log.e(TAG, "failed to connect service", exc)
            this.apiService = null
            context.unbindService(this)
            // Each FailureNotifier holds its callback before the list is cleared, so the posted
            // failures still reach it; a later connect starts with an empty list.
            callbacks.forEach { postOnMainThread(FailureNotifier(it)) }
            callbacks.clear()
        }
    }

    override fun onServiceDisconnected(className: ComponentName) {
        logger?.debug("onServiceDisconnected()")
        // Drops the logger and service but keeps the SDK managers and the callbacks; the callbacks
        // hear onDisconnected with a null message.
        connectionManager?.reset()
        logger = null
        apiService = null
        doDisconnect(null)
    }

    /**
     * Shared by notifyError and onServiceDisconnected; the loop runs on the main thread over the
     * copy-on-write list, so adds or removes made meanwhile do not disturb it.
     */
    private fun doDisconnect(msg: String?){
        postOnMainThread {
            for (callback in callbacks)
                callback.onDisconnected(msg)
        }
    }

    override fun version(): String? {
        // Gives null when no service is bound, since apiService is null before onServiceConnected
        // and after a disconnect or a failed build.
        return runSafely(null, logger) {
            logger?.debug("$TAG version()")
            apiService?.version()
        }
    }

    override fun getTaskInfo(
        taskId: String,
        metadata: Bundle,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>
    ) {
        // Every request method only queues on its manager; results, errors and progress come back
        // through the given callback, not as a return value.
        taskManager.enqueue(TaskManager.Request(taskId,callback, metadata))
    }

    override fun installApplications(
        data: List<String>, callback: IResponseCallback<InstallationResponse,
                InstallationError, InstallationProgress>?, metadata: Bundle, action: Bundle
    ) {
        installManager.enqueue(
            InstallManager.Request(
                callback, metadata,
                action, context, data
            )
        )
    }

    override fun cancelTask(taskId: String, metadata: Bundle) {
        // Cancelling goes through appManager, not taskManager.
        appManager.enqueue(AppManager.Request(taskId, metadata))
    }


    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        appDetailsManager.enqueue(
            AppDetailsManager.Request(
                data, callback,
                metadata, action, context
            )
        )
    }



    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        appListManager.enqueue(AppListManager.Request(callback, metadata, action))
    }
    override fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>,
        metadata: Bundle,
        action: Bundle
    ) {
        inventoryManager.enqueue(InventoryManager.Request(callback,metadata,action))
    }

    /**
     * False while connectionManager is null, that is before the first successful
     * onServiceConnected.
     */
    override fun isConnected(): Boolean = connectionManager?.isConnected() ?: false

    override fun performAction(
            packageName: String,
            actionType: String, metadata: Bundle,
            callback: IResponseCallback<PerformActionResponse, Error, Progress>
    ) {
        actionManager.enqueue(ActionManager.Request(packageName, actionType, metadata, callback))
    }
}
