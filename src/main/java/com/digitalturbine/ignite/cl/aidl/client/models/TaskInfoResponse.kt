/*
 * The success reply wrapping a TaskInfo next to a separate task id.
 */
package com.digitalturbine.ignite.cl.aidl.client.models

class TaskInfoResponse(
    val taskInfo: TaskInfo,
    val taskId: String,
    partnerMetaData: String?,
) : Response(partnerMetaData)
