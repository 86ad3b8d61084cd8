package com.digitalturbine.ignite.cl.aidl.client.callbacks

import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfo

/**
 * Hears the replies to one request: R on success, E on error, P for the request's progress type.
 */
interface IResponseCallback<R, E, P> {
    fun onSuccess(response: R)

    fun onError(error: E)

    fun onStart(taskInfo: TaskInfo)

    fun onScheduled(taskInfo: TaskInfo)
}
