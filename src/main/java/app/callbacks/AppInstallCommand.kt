package app.callbacks

import command.CommandCompletion.CommandCompleteListener

/**
 * Handles the replies of an install that has no callback: only the listener hears how it ended.
 */
internal class AppInstallCommand(
    listener: CommandCompleteListener,
) : InstallCallbackHandler(null, listener, null, false)
