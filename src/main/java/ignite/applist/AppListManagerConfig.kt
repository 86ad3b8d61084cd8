/*
 * Queues application-list requests through RequestQueue. When RequestQueue calls send, one request
 * is passed to getApplications with its metadata and action bundles. It is wrapped in a
 * FeatureList command built from the completion listener and the request's nullable callback.
 */
package ignite.applist

import app.callbacks.CommandFactory
import app.callbacks.Feature
import command.CommandCompletion.CommandCompleteListener
import ignite.connection.ConnectionManager
import ignite.service.IgniteServiceApi
import ignite.service.RequestQueue
import logging.Logger

/** Made with no arguments before the service is bound: it then sends nothing. */
class AppListManagerConfig(
    api: IgniteServiceApi? = null,
    logger: Logger? = null,
    connectionManager: ConnectionManager? = null
) : RequestQueue<AppListManager.Request>(api, logger, connectionManager), AppListManager {

    /**
     * Only hands the request to RequestQueue.add, which decides when send runs.
     */
    override fun enqueue(request: AppListManager.Request) = add(request)

    /**
     * A new CommandFactory is made for each send, with RequestQueue's logger.
     */
    override fun send(api: IgniteServiceApi, request: AppListManager.Request, listener: CommandCompleteListener) =
        api.getApplications(
            request.metadata, request.action,
            CommandFactory().createCommand(Feature.FeatureList(listener, request.callback, false), logger)
        )
}
