/*
 * Holds the inputs that each part of the client is built from. ManagerParams carries the logger,
 * the bound service api and the connection manager. Each manager's params class adds nothing to
 * it, so these classes differ only by type.
 */
package params

import android.content.Context
import ignite.connection.ConnectionManager
import ignite.service.IgniteServiceApi
import logging.Logger

/**
 * What a logger is built from: just the bound service api.
 */
class LoggerParams(val api: IgniteServiceApi)

/**
 * What the connection manager is built from; partnerId may be null, while clientSecret must be
 * given.
 */
class ConnectionParams(
    val logger: Logger,
    val api: IgniteServiceApi,
    val context: Context,
    val connectCallback: ConnectionManager.ConnectCallback,
    val partnerId: String?,
    val clientSecret: String
)

/** What a manager is built from. */
open class ManagerParams(val logger: Logger, val api: IgniteServiceApi, val connectionManager: ConnectionManager)

class TaskManagerParams(logger: Logger, api: IgniteServiceApi, connectionManager: ConnectionManager) :
    ManagerParams(logger, api, connectionManager)

class InventoryManagerParams(logger: Logger, api: IgniteServiceApi, connectionManager: ConnectionManager) :
    ManagerParams(logger, api, connectionManager)

class AppManagerParams(logger: Logger, api: IgniteServiceApi, connectionManager: ConnectionManager) :
    ManagerParams(logger, api, connectionManager)

class AppListManagerParams(logger: Logger, api: IgniteServiceApi, connectionManager: ConnectionManager) :
    ManagerParams(logger, api, connectionManager)

class AppDetailsManagerParams(logger: Logger, api: IgniteServiceApi, connectionManager: ConnectionManager) :
    ManagerParams(logger, api, connectionManager)

class InstallManagerParams(logger: Logger, api: IgniteServiceApi, connectionManager: ConnectionManager) :
    ManagerParams(logger, api, connectionManager)

class ActionManagerParams(logger: Logger, api: IgniteServiceApi, connectionManager: ConnectionManager) :
    ManagerParams(logger, api, connectionManager)
