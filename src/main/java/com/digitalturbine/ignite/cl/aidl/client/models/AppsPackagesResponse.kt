/*
 * The success reply with package names, which may be null, and a required task id.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class AppsPackagesResponse(
    val packages: List<String?>,
    val taskId: String,
    partnerMetaData: String?,
) : Response(partnerMetaData)
