package ignite.service

import android.os.RemoteException
import ignite.connection.ConnectionManager
import logging.Logger
import command.CommandCompletion.CommandCompleteListener

/**
 * Sends queued requests to the service one at a time, while connected; the next one goes when the
 * command of the one before completes.
 */
abstract class RequestQueue<R>(
    private val api: IgniteServiceApi?,
    protected val logger: Logger?,
    private val connectionManager: ConnectionManager?
) {
    private val pending = ArrayDeque<R>()
    private var busy = false

    protected fun add(request: R) {
        synchronized(this) { pending.addLast(request) }
        sendNext()
    }

    private fun sendNext() {
        val api = api ?: return
        val request = synchronized(this) {
            if (busy || connectionManager?.isConnected() != true) return
            pending.removeFirstOrNull()?.also { busy = true } ?: return
        }
        var completed = false
        // An install of several packages may complete more than once; the first moves on.
        val listener = CommandCompleteListener {
            if (!completed) {
                completed = true
                synchronized(this) { busy = false }
                sendNext()
            }
        }
        try {
            send(api, request, listener)
        } catch (e: RemoteException) {
            logger?.error("request failed: $e")
            synchronized(this) { busy = false }
        }
    }

    /** Sends [request] with the handler for its replies, which tells [listener] when it completes. */
    protected abstract fun send(api: IgniteServiceApi, request: R, listener: CommandCompleteListener)
}
