/*
 * Turns an installation failure into a FAILED completion signal plus zero or more error callbacks
 * on the main thread.
 */
package app.callbacks

import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError
import com.digitalturbine.ignite.cl.aidl.internal.models.AIDLInstallationError
import command.CommandCompletion.CommandCompleteStatus
import ignite.client.runOnMainThread

class InstallationFailureAction(
    private val holder: InstallationContext,
    private val error: AIDLInstallationError,
) : () -> Unit {
    override fun invoke() {
        // FAILED is sent on the invoking thread before error delivery is queued to the main
        // thread.
        holder.commandCompleteListener.onCommandComplete(CommandCompleteStatus.FAILED)
        runOnMainThread {
            val errorList = error.applicationsList
            // Without a per-application list, the whole error is converted and delivered once; a
            // null response callback delivers nothing.
            if (errorList == null) {
                holder.responseCallback?.onError(error.toInstallationError())
            } else {
                val generalError = error
                // Two applications yield two onError calls sharing code, message, task id and
                // metadata; an empty list yields none.
                errorList.forEach { application ->
                    val installationError =
                        InstallationError(
                            generalError.code,
                            generalError.message,
                            generalError.taskId,
                            generalError.partnerMetaData,
                            application,
                        )

                    holder.responseCallback?.onError(installationError)
                }
            }
        }
    }
}
