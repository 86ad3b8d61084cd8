package com.digitalturbine.ignite.cl.aidl.exceptions

/** A fault of the service's own reply, raised to the caller rather than swallowed. */
class IgniteServiceSdkException(message: String) : IllegalStateException(message)
