/*
 * Maps each Feature subtype to the Command object that handles its replies, passing along the
 * logger and whatever fields that subtype carries. Callers get a Command back and never pick the
 * concrete class themselves.
 */
package app.callbacks

import logging.Logger
import ignite.service.Command

/**
 * Holds no fields, so every instance gives the same result for the same feature.
 */
class CommandFactory {

    /**
     * Eight of the nine branches pass the logger, seven pass the completion listener and six pass
     * handledErrorsEnabled; the Listener branch passes only feature.listener.
     */
    fun createCommand(
        feature: Feature,
        logger: Logger?,
    ): Command {
        // The when is an expression without else, so it must cover every Feature subtype, and
        // adding a subtype stops compilation until a branch is added here. The pairing is fixed by
        // this table, e.g. FeatureUpdate builds an AppDetailsCommand and FeatureList an
        // AppListCommand.
        return when (feature) {
            is Feature.Listener -> AppInstallCommand(
                listener = feature.listener,
            )
            is Feature.FeatureCancel -> AppCancelCommand(
                logger = logger,
                taskId = feature.taskId,
                callback = feature.callback,
            )
            is Feature.FeatureList -> AppListCommand(
                logger = logger,
                commandCompleteListener = feature.commandCompleteListener,
                callback = feature.callback,
                handledErrorsEnabled = feature.handledErrorsEnabled,
            )
            is Feature.FeatureUninstall -> TaskInfoCallback(
                logger = logger,
                commandCompleteListener = feature.commandCompleteListener,
                callback = feature.callback,
                handledErrorsEnabled = feature.handledErrorsEnabled,
            )
            is Feature.FeatureDetails -> InventoryPackagesCallback(
                logger = logger,
                commandCompleteListener = feature.commandCompleteListener,
                callback = feature.callback,
                handledErrorsEnabled = feature.handledErrorsEnabled,
            )
            is Feature.FeatureUpdate -> AppDetailsCommand(
                logger = logger,
                commandCompleteListener = feature.commandCompleteListener,
                callback = feature.callback,
                handledErrorsEnabled = feature.handledErrorsEnabled,
            )
            is Feature.FeatureStatus -> InstallCallbackHandler(
                logger = logger,
                commandCompleteListener = feature.commandCompleteListener,
                callback = feature.callback,
                handledErrorsEnabled = feature.handledErrorsEnabled,
            )
            is Feature.FeatureInstall -> AppUpdateCommand(
                logger = logger,
                commandCompleteListener = feature.commandCompleteListener,
                callback = feature.callback,
            )
            is Feature.FeatureSearch -> ActionResponseParser(
                logger = logger,
                commandCompleteListener = feature.commandCompleteListener,
                callback = feature.callback,
                handledErrorsEnabled = feature.handledErrorsEnabled,
            )
        }
    }
}
