package ignite.service

import android.os.RemoteException
import ignite.connection.ConnectionManager
import logging.Logger
import command.CommandCompletion.CommandCompleteListener

/**
 * Sends queued requests to the service in order, while connected; each goes out whatever the
 * reply to the one before was.
 */
abstract class RequestQueue<R>(
    private val api: IgniteServiceApi?,
    protected val logger: Logger?,
    private val connectionManager: ConnectionManager?
) {
    private val pending = ArrayDeque<R>()

    protected fun add(request: R) {
        synchronized(this) { pending.addLast(request) }
        sendNext()
    }

    private fun sendNext() {
        val api = api ?: return
        while (true) {
            val request = synchronized(this) {
                if (connectionManager?.isConnected() != true) return
                pending.removeFirstOrNull() ?: return
            }
            try {
                send(api, request, CommandCompleteListener { })
            } catch (e: RemoteException) {
                logger?.error("request failed: $e")
            }
        }
    }

    /** Sends [request] with the handler for its replies, which tells [listener] when it completes. */
    protected abstract fun send(api: IgniteServiceApi, request: R, listener: CommandCompleteListener)
}
