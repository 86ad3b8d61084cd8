/*
 * Queues application-details requests through RequestQueue. When RequestQueue calls send, one
 * request is passed to getApplicationDetails. It is wrapped in a FeatureUpdate command built from
 * the completion listener and the request's nullable callback.
 */
package ignite.details

import app.callbacks.CommandFactory
import app.callbacks.Feature
import command.CommandCompletion.CommandCompleteListener
import ignite.connection.ConnectionManager
import ignite.service.IgniteServiceApi
import ignite.service.RequestQueue
import logging.Logger

/** Made with no arguments before the service is bound: it then sends nothing. */
class AppDetailsManagerConfig(
    api: IgniteServiceApi? = null,
    logger: Logger? = null,
    connectionManager: ConnectionManager? = null
) : RequestQueue<AppDetailsManager.Request>(api, logger, connectionManager), AppDetailsManager {

    /**
     * Only hands the request to RequestQueue.add, which decides when send runs.
     */
    override fun enqueue(request: AppDetailsManager.Request) = add(request)

    /**
     * The request's context is not passed to the service, and RequestQueue's logger goes to the
     * command.
     */
    override fun send(api: IgniteServiceApi, request: AppDetailsManager.Request, listener: CommandCompleteListener) =
        api.getApplicationDetails(
            request.packageName, request.metadata, request.action,
            CommandFactory().createCommand(Feature.FeatureUpdate(listener, request.callback, false), logger)
        )
}
