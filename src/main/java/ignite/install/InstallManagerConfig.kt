/*
 * Queues install requests through RequestQueue. When RequestQueue calls send, one request is
 * passed to the service's install for all its package names. The command is built from
 * feature(listener, callback) when the request has a callback, or from Feature.Listener with only
 * the completion listener when it has none. feature is open, and InstallManagerImpl overrides it,
 * so the command type depends on which class was constructed.
 */
package ignite.install

import app.callbacks.CommandFactory
import app.callbacks.Feature
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationProgress
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationResponse
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError
import command.CommandCompletion.CommandCompleteListener
import ignite.connection.ConnectionManager
import ignite.service.IgniteServiceApi
import ignite.service.RequestQueue
import logging.Logger

/** Made with no arguments before the service is bound: it then sends nothing. */
open class InstallManagerConfig(
    api: IgniteServiceApi? = null,
    logger: Logger? = null,
    connectionManager: ConnectionManager? = null
) : RequestQueue<InstallManager.Request>(api, logger, connectionManager), InstallManager {

    /**
     * Only hands the request to RequestQueue.add, which decides when send runs.
     */
    override fun enqueue(request: InstallManager.Request) = add(request)

    /**
     * With a null callback the command is Feature.Listener(listener). With a callback it is
     * feature(...), which here is FeatureInstall and in InstallManagerImpl is FeatureStatus.
     */
    override fun send(api: IgniteServiceApi, request: InstallManager.Request, listener: CommandCompleteListener) =
        api.install(
            request.packageNames, request.metadata, request.action,
            CommandFactory().createCommand(request.callback?.let { feature(listener, it) } ?: Feature.Listener(listener), logger)
        )

    /** Reports every install error to the callback. */
    protected open fun feature(
        listener: CommandCompleteListener,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>
    ): Feature = Feature.FeatureInstall(listener, callback)
}
