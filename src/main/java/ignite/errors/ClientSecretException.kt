package ignite.errors

/** Thrown when the host app's manifest holds no client id. */
class ClientSecretException(message: String) : RuntimeException(message)
