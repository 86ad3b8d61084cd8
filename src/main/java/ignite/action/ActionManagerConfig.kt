/*
 * Queues action requests through RequestQueue. When RequestQueue calls send, one request goes to
 * the service's performAction. It is wrapped in a FeatureSearch command built from the queue's
 * completion listener and the request's callback.
 */
package ignite.action

import app.callbacks.CommandFactory
import app.callbacks.Feature
import command.CommandCompletion.CommandCompleteListener
import ignite.connection.ConnectionManager
import ignite.service.IgniteServiceApi
import ignite.service.RequestQueue
import logging.Logger

/** Made with no arguments before the service is bound: it then sends nothing. */
class ActionManagerConfig(
    api: IgniteServiceApi? = null,
    logger: Logger? = null,
    connectionManager: ConnectionManager? = null
) : RequestQueue<ActionManager.Request>(api, logger, connectionManager), ActionManager {

    /**
     * Only hands the request to RequestQueue.add, which decides when send runs.
     */
    override fun enqueue(request: ActionManager.Request) = add(request)

    /**
     * logger here is the one RequestQueue holds, and a new CommandFactory is made for each send.
     */
    override fun send(api: IgniteServiceApi, request: ActionManager.Request, listener: CommandCompleteListener) =
        api.performAction(
            request.packageName, request.actionType, request.metadata,
            CommandFactory().createCommand(Feature.FeatureSearch(listener, request.callback, false), logger)
        )
}
