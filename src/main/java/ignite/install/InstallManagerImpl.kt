package ignite.install

import app.callbacks.Feature
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationProgress
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationResponse
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError
import command.CommandCompletion.CommandCompleteListener
import ignite.connection.ConnectionManager
import ignite.service.IgniteServiceApi
import logging.Logger

/** The install manager for services whose major and minor versions are both 2 or more, which tell handled errors apart. */
class InstallManagerImpl(api: IgniteServiceApi, logger: Logger, connectionManager: ConnectionManager) :
    InstallManagerConfig(api, logger, connectionManager) {

    override fun feature(
        listener: CommandCompleteListener,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>
    ): Feature = Feature.FeatureStatus(listener, callback, true)
}
