package com.digitalturbine.ignite.cl.aidl.client.models.error

/** An error reply; the task id comes from the reply's envelope. */
open class Error(
    open val code: Int,
    open val message: String?,
    open var taskId: String? = null,
    open val partnerMetaData: String? = null,
)
