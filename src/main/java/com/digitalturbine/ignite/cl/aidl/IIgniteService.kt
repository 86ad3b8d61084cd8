/*
 * Declares the calls a client makes to the app-install service. Most queries come as overloads
 * that add a metadata bundle and then an action bundle. Each request's reply comes back through an
 * IResponseCallback typed for that request, and connection changes through IConnectionCallback.
 * Every install form requires a RequestConfig.
 */
package com.digitalturbine.ignite.cl.aidl

import android.os.Bundle
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.common.RequestConfig
import com.digitalturbine.ignite.cl.aidl.client.models.AppDetailsResponse
import com.digitalturbine.ignite.cl.aidl.client.models.AppListResponse
import com.digitalturbine.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationProgress
import com.digitalturbine.ignite.cl.aidl.client.models.InstallationResponse
import com.digitalturbine.ignite.cl.aidl.client.models.PerformActionResponse
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfoResponse
import com.digitalturbine.ignite.cl.aidl.client.models.Version
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError

/**
 * A file-private alias for the install callback type that the install overloads share.
 */
private typealias InstallCallback = IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>

/** The app-install service as the host app sees it. */
interface IIgniteService {
    fun connect(callback: IConnectionCallback)
    // Unlike connect, disconnect takes a nullable callback, so a caller may disconnect without
    // hearing back.
    fun disconnect(callback: IConnectionCallback?)
    fun isConnected(): Boolean
    // The result is nullable and must be checked before use.
    fun version(): Version?
    fun getApplications(callback: IResponseCallback<AppListResponse, Error, Progress>?)
    fun getApplications(callback: IResponseCallback<AppListResponse, Error, Progress>?, metadata: Bundle)
    fun getApplications(callback: IResponseCallback<AppListResponse, Error, Progress>?, metadata: Bundle, action: Bundle)
    fun getApplicationDetails(data: String, callback: IResponseCallback<AppDetailsResponse, Error, Progress>?)
    fun getApplicationDetails(data: String, callback: IResponseCallback<AppDetailsResponse, Error, Progress>?, metadata: Bundle)
    fun getApplicationDetails(
        data: String, callback: IResponseCallback<AppDetailsResponse, Error, Progress>?, metadata: Bundle, action: Bundle
    )
    // getInventory has a single form, with a non-null callback and both bundles required.
    fun getInventory(callback: IResponseCallback<AppsPackagesResponse, Error, Progress>, metadata: Bundle, action: Bundle)
    fun performAction(
        packageName: String, actionType: String, metadata: Bundle, callback: IResponseCallback<PerformActionResponse, Error, Progress>
    )
    fun getTaskInfo(taskId: String, callback: IResponseCallback<TaskInfoResponse, Error, Progress>, metadata: Bundle)
    // cancelTask takes no callback, so its outcome cannot come back through this interface.
    fun cancelTask(taskId: String, metadata: Bundle)
    // Six install forms take a nullable callback and two take none. Each form accepts either a
    // single data string or an array of them.
    fun install(callback: InstallCallback?, metadata: Bundle, action: Bundle, data: Array<String>, config: RequestConfig)
    fun install(callback: InstallCallback?, metadata: Bundle, data: Array<String>, config: RequestConfig)
    fun install(callback: InstallCallback?, data: Array<String>, config: RequestConfig)
    fun install(data: String, callback: InstallCallback?, metadata: Bundle, action: Bundle, config: RequestConfig)
    fun install(data: String, callback: InstallCallback?, metadata: Bundle, config: RequestConfig)
    fun install(data: String, callback: InstallCallback?, config: RequestConfig)
    fun install(data: String, config: RequestConfig)
    fun install(data: Array<String>, config: RequestConfig)
}
