// Stands in for the remote app-install service, another app on the device, bound over AIDL.
package com.digitalturbine.ignite.cl

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import ignite.service.ICommandListener
import ignite.service.IgniteServiceApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps a catalogue of installable apps, the installed ones and the install tasks, and answers
 * each request from them: a success through onCommandStarted, a failure through onFailure, an
 * install's start and scheduling through onCommandCancelled and onCommandFailed.
 */
class IgniteRemoteService : Service() {
    val catalogue = linkedSetOf("com.example.words", "com.example.chess", "com.example.puzzle")
    val installed = linkedSetOf<String>()
    private val tasks = mutableMapOf<String, List<String>>()
    private var taskCount = 0

    /** While false, as during an update, the service answers its version with an error. */
    var available = true

    private val api = object : IgniteServiceApi.Stub() {
        override fun version() = if (!available) error(503, "Service unavailable") else envelope(
            JSONObject().put("major", 2).put("minor", 2).put(
                "features", JSONArray().put(feature("FEATURE_CLIENT")).put(feature("FEATURE_VIEW"))
            )
        )

        override fun connect(partnerId: String?, clientSecret: String?, listener: ICommandListener) =
            if (partnerId.isNullOrEmpty() || clientSecret.isNullOrEmpty()) {
                listener.onFailure(error(401, "Unknown client"))
            } else {
                listener.onCommandStarted(envelope(JSONObject()))
            }

        override fun getApplications(metadata: Bundle, action: Bundle, listener: ICommandListener) =
            listener.onCommandStarted(envelope(JSONObject().put("applications", apps(catalogue))))

        override fun getApplicationDetails(packageName: String, metadata: Bundle, action: Bundle, listener: ICommandListener) =
            if (packageName in catalogue) {
                listener.onCommandStarted(envelope(JSONObject().put("applicationSummary", app(packageName))))
            } else {
                listener.onFailure(error(404, "Unknown package $packageName"))
            }

        override fun install(packageNames: List<String>, metadata: Bundle, action: Bundle, listener: ICommandListener) {
            val taskId = "task-${++taskCount}"
            tasks[taskId] = packageNames
            val taskInfo = JSONObject().put("taskId", taskId).toString()
            listener.onCommandCancelled(taskInfo)
            listener.onCommandFailed(taskInfo)
            for (name in packageNames) {
                when {
                    name !in catalogue -> listener.onFailure(installError(404, "Unknown package", name, taskId))
                    !installed.add(name) -> listener.onFailure(installError(409, "Already installed", name, taskId))
                    else -> listener.onCommandStarted(envelope(app(name), taskId))
                }
            }
        }

        override fun getInventory(metadata: Bundle, action: Bundle, listener: ICommandListener) =
            listener.onCommandStarted(envelope(JSONObject().put("packages", apps(installed)), "inventory"))

        override fun performAction(packageName: String, actionType: String, metadata: Bundle, listener: ICommandListener) =
            if (packageName in installed) {
                listener.onCommandStarted(envelope(app(packageName), "$actionType-$packageName"))
            } else {
                listener.onFailure(error(404, "Not installed $packageName"))
            }

        override fun getTaskInfo(taskId: String, metadata: Bundle, listener: ICommandListener) =
            if (taskId in tasks) {
                listener.onCommandStarted(JSONObject().put("taskId", taskId).toString())
            } else {
                listener.onFailure(error(404, "Unknown task $taskId"))
            }

        override fun cancelTask(taskId: String, metadata: Bundle, listener: ICommandListener) =
            if (tasks.remove(taskId) != null) {
                listener.onCommandStarted(envelope(JSONObject(), taskId))
            } else {
                listener.onFailure(error(404, "Unknown task $taskId"))
            }
    }

    override fun onBind(intent: Intent): IBinder = api

    private fun feature(type: String) = JSONObject().put("type", type).put("versionCode", 1).put("description", type)

    private fun app(packageName: String) = JSONObject().put("packageName", packageName)

    private fun apps(names: Collection<String>) = JSONArray(names.map(::app))

    private fun envelope(data: JSONObject, taskId: String? = null) =
        JSONObject().put("jsonData", data.toString()).put("taskId", taskId).toString()

    private fun error(code: Int, message: String) = envelope(JSONObject().put("code", code).put("message", message))

    private fun installError(code: Int, message: String, packageName: String, taskId: String) = envelope(
        JSONObject().put("code", code).put("message", message).put("applicationsList", apps(listOf(packageName))),
        taskId
    )
}
