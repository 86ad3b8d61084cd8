package app.callbacks

import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationProgress
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationResponse
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError
import command.CommandCompletion.CommandCompleteListener
import logging.Logger

/**
 * Handles install replies as InstallCallbackHandler does, reporting every error to the callback.
 */
internal class AppUpdateCommand(
    logger: Logger?,
    commandCompleteListener: CommandCompleteListener,
    callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
) : InstallCallbackHandler(logger, commandCompleteListener, callback, false)
