/*
 * Queues task-info requests for the bound service: enqueue passes each one to the RequestQueue
 * base, which sends pending requests in order while connected and calls send for each.
 */
package ignite.task

import app.callbacks.CommandFactory
import app.callbacks.Feature
import command.CommandCompletion.CommandCompleteListener
import ignite.connection.ConnectionManager
import ignite.service.IgniteServiceApi
import ignite.service.RequestQueue
import logging.Logger

/** Made with no arguments before the service is bound: it then sends nothing. */
class TaskManagerConfig(
    api: IgniteServiceApi? = null,
    logger: Logger? = null,
    connectionManager: ConnectionManager? = null
) : RequestQueue<TaskManager.Request>(api, logger, connectionManager), TaskManager {

    override fun enqueue(request: TaskManager.Request) = add(request)

    /**
     * Asks the service for the task's info, passing as the reply handler a command that
     * CommandFactory builds from the completion listener and the request's callback.
     */
    override fun send(api: IgniteServiceApi, request: TaskManager.Request, listener: CommandCompleteListener) =
        api.getTaskInfo(
            request.taskId, request.metadata,
            CommandFactory().createCommand(Feature.FeatureUninstall(listener, request.callback, false), logger)
        )
}
