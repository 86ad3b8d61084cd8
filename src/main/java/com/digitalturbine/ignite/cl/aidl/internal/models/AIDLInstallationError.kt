package com.digitalturbine.ignite.cl.aidl.internal.models

import com.digitalturbine.ignite.cl.aidl.client.models.Application
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError

/** An install failure as the service sends it: one error for all the applications it names. */
class AIDLInstallationError(
    override var code: Int,
    override var message: String?,
    override var taskId: String?,
    override var partnerMetaData: String?,
    var applicationsList: List<Application>?,
) : Error(code, message, taskId, partnerMetaData) {

    fun toInstallationError() = InstallationError(code, message, taskId, partnerMetaData, null)
}
