package ignite.connection

/** Holds the state of the connection to the bound service. */
interface ConnectionManager {
    fun reset()
    fun setState(state: ConnectionState)
    fun isConnected(): Boolean

    enum class ConnectionState { DISCONNECTED, CONNECTED }

    /** Hears when the service has accepted the client, and the errors that end the connection. */
    interface ConnectCallback : ConnectionObserver {
        fun onConnected()
    }
}
