package com.digitalturbine.ignite.cl.aidl.client.models

/** The base of every success reply; partnerMetaData comes from the reply's envelope. */
open class Response(var partnerMetaData: String? = null)
