/*
 * The reply to an application action, with a required task id and metadata.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class PerformActionResponse(
    val taskId: String,
    val application: Application,
    partnerMetaData: String?,
) : Response(partnerMetaData)
