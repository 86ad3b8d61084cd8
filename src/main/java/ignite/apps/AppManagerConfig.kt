/*
 * Queues task cancellations through RequestQueue. When RequestQueue calls send, one request is
 * passed to cancelTask. Its FeatureCancel command gets the task id and the completion listener,
 * and no caller callback.
 */
package ignite.apps

import app.callbacks.CommandFactory
import app.callbacks.Feature
import command.CommandCompletion.CommandCompleteListener
import ignite.connection.ConnectionManager
import ignite.service.IgniteServiceApi
import ignite.service.RequestQueue
import logging.Logger

/** Made with no arguments before the service is bound: it then sends nothing. */
class AppManagerConfig(
    api: IgniteServiceApi? = null,
    logger: Logger? = null,
    connectionManager: ConnectionManager? = null
) : RequestQueue<AppManager.Request>(api, logger, connectionManager), AppManager {

    /**
     * Only hands the request to RequestQueue.add, which decides when send runs.
     */
    override fun enqueue(request: AppManager.Request) = add(request)

    /**
     * The task id is passed both to the service call and to the command.
     */
    override fun send(api: IgniteServiceApi, request: AppManager.Request, listener: CommandCompleteListener) =
        api.cancelTask(
            request.taskId, request.metadata,
            CommandFactory().createCommand(Feature.FeatureCancel(request.taskId, listener), logger)
        )
}
