/*
 * Logs each reply with the task id, then reports SUCCESS to the callback on the started reply or
 * FAILED on failure; it passes false to TaskResponseHandler.
 */
package app.callbacks

import command.CommandCompletion.CommandCompleteListener
import command.CommandCompletion.CommandCompleteStatus
import logging.Logger

/**
 * Turns the replies of a task cancel into the callback's completion status.
 */
internal class AppCancelCommand(
    private val logger: Logger?,
    private val taskId: String,
    private val callback: CommandCompleteListener,
) : TaskResponseHandler(false) {

    /**
     * A null payload still completes with SUCCESS; only the log text differs.
     */
    override fun onCommandStarted(payload: String?) {
        logger?.debug("Cancel task $taskId success $payload")
        callback.onCommandComplete(CommandCompleteStatus.SUCCESS)
    }

    /**
     * Nothing is parsed, so any payload, null included, gives the same FAILED status.
     */
    override fun onFailure(payload: String?) {
        logger?.error("Cancel task $taskId failed with error: $payload")
        callback.onCommandComplete(CommandCompleteStatus.FAILED)
    }
}
