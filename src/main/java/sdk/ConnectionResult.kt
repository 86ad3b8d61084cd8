/*
 * Bundles the logger, the connection manager and the seven managers that the client reaches the
 * bound service through. SdkComponents is a mutable holder filled field by field. Its version
 * numbers start at 0, and reading any lateinit params field before it is set throws
 * UninitializedPropertyAccessException. Every params class extends SdkParams, so each one carries
 * the service api.
 */
package sdk

import android.content.Context
import ignite.action.ActionManager
import ignite.applist.AppListManager
import ignite.apps.AppManager
import ignite.connection.ConnectionManager
import ignite.details.AppDetailsManager
import ignite.install.InstallManager
import ignite.inventory.InventoryManager
import ignite.service.IgniteServiceApi
import ignite.task.TaskManager
import logging.Logger

/** The parts that the client uses once the service is bound. */
class ConnectionResult(
    val logger: Logger,
    val connectionManager: ConnectionManager,
    val taskManager: TaskManager,
    val inventoryManager: InventoryManager,
    val appManager: AppManager,
    val appListManager: AppListManager,
    val appDetailsManager: AppDetailsManager,
    val installManager: InstallManager,
    val actionManager: ActionManager
) {
    /** What each part is built from, and the service's version. */
    class SdkComponents {
        /**
         * The service's major and minor version, both 0 until set.
         */
        var major = 0
        var minor = 0
        lateinit var sdkParams: SdkParams
        lateinit var connectParams: ConnectParams
        lateinit var trackingParams: TrackingParams
        lateinit var viewParams: ViewParams
        lateinit var clientParams: ClientParams
        lateinit var themeParams: ThemeParams
        lateinit var cacheParams: CacheParams
        lateinit var networkParams: NetworkParams
        lateinit var adParams: AdParams

        open class SdkParams {
            lateinit var api: IgniteServiceApi
        }

        /**
         * Adds what a connection needs; only partnerId may stay null, and the other fields must be
         * set before they are read.
         */
        class ConnectParams : SdkParams() {
            lateinit var context: Context
            lateinit var connectCallback: ConnectionManager.ConnectCallback
            var partnerId: String? = null
            lateinit var clientSecret: String
        }

        class TrackingParams : SdkParams()
        class ViewParams : SdkParams()
        class ClientParams : SdkParams()
        class ThemeParams : SdkParams()
        class CacheParams : SdkParams()
        class NetworkParams : SdkParams()
        class AdParams : SdkParams()
    }
}
