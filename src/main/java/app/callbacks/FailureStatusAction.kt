/*
 * When invoked, reports COMPLETED to the command completion listener held by the installation
 * context.
 */
package app.callbacks

import command.CommandCompletion.CommandCompleteStatus

internal class FailureStatusAction(
    val holder: InstallationContext,
) : () -> Unit {
    override fun invoke() {
        holder.commandCompleteListener.onCommandComplete(CommandCompleteStatus.COMPLETED)
    }
}
