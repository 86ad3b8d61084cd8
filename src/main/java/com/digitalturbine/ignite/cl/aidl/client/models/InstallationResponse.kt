/*
 * The install success reply: the application, an optional task id and metadata.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class InstallationResponse(
    val taskId: String?,
    val application: Application,
    partnerMetaData: String?,
) : Response(partnerMetaData)
