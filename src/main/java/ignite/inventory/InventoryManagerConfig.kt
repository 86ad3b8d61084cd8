/*
 * Queues inventory requests for the bound service: enqueue passes each one to the RequestQueue
 * base, which sends pending requests in order while connected and calls send for each.
 */
package ignite.inventory

import app.callbacks.CommandFactory
import app.callbacks.Feature
import command.CommandCompletion.CommandCompleteListener
import ignite.connection.ConnectionManager
import ignite.service.IgniteServiceApi
import ignite.service.RequestQueue
import logging.Logger

/** Made with no arguments before the service is bound: it then sends nothing. */
class InventoryManagerConfig(
    api: IgniteServiceApi? = null,
    logger: Logger? = null,
    connectionManager: ConnectionManager? = null
) : RequestQueue<InventoryManager.Request>(api, logger, connectionManager), InventoryManager {

    override fun enqueue(request: InventoryManager.Request) = add(request)

    /**
     * Asks the service for inventory, passing as the reply handler a command that CommandFactory
     * builds from the completion listener and the request's callback.
     */
    override fun send(api: IgniteServiceApi, request: InventoryManager.Request, listener: CommandCompleteListener) =
        api.getInventory(
            request.metadata, request.action,
            CommandFactory().createCommand(Feature.FeatureDetails(listener, request.callback, false), logger)
        )
}
