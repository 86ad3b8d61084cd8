package com.digitalturbine.ignite.cl.aidl.client.models.error

import com.digitalturbine.ignite.cl.aidl.client.models.Application

/** An install error, for one application or, with none, for the whole request. */
class InstallationError(
    code: Int,
    message: String?,
    taskId: String?,
    partnerMetaData: String?,
    val application: Application?,
) : Error(code, message, taskId, partnerMetaData)
