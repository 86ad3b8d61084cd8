/*
 * Posted task that tells every callback registered on the client, read when it runs, that the
 * connection failed.
 */
package ignite.client

class DisconnectAllNotifier(private val service : IgniteServiceClient2) : () -> Unit {
    override fun invoke() {
        service.callbacks.forEach { it.onDisconnected("Connection failed to unknown reason.") }
    }
}
