package command

/**
 * How a command ended, reported once per command to whoever runs the commands.
 */
object CommandCompletion {

    fun interface CommandCompleteListener {
        fun onCommandComplete(status: CommandCompleteStatus)
    }

    enum class CommandCompleteStatus {
        SUCCESS,
        FAILED,
        HANDLED_ERROR,
        COMPLETED,
    }
}
