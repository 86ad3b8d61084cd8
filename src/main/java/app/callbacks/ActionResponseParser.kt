/*
 * Turns JSON payloads from install and launch commands into typed results and delivers them to an
 * optional response callback and to a command-completion listener. Each payload is first unwrapped
 * with Data.fromJson, and its inner jsonData string is then mapped onto a model class by the
 * reflective parseObject helper. Failures and launches are decoded here, while the cancelled and
 * failed events go to handlers inherited from TaskResponseHandler. The listener and callback are
 * shared by every event this instance receives.
 */
package app.callbacks

import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.Application
import com.digitalturbine.ignite.cl.aidl.client.models.PerformActionResponse
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.client.models.error.InstallationError
import com.digitalturbine.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.digitalturbine.ignite.cl.aidl.internal.models.Data
import command.CommandCompletion.CommandCompleteListener
import command.CommandCompletion.CommandCompleteStatus
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import logging.Logger
import ignite.json.JsonName
import ignite.client.fromJson
import ignite.client.getBooleanOrNull
import ignite.client.getDoubleOrNull
import ignite.client.getIntOrNull
import ignite.client.getStringOrNull
import ignite.client.optIntList
import ignite.client.optStringList
import ignite.client.runOnMainThread
import java.lang.reflect.ParameterizedType
import org.json.JSONException
import org.json.JSONObject

/**
 * The handledErrorsEnabled flag goes straight to TaskResponseHandler and is not kept here.
 */
class ActionResponseParser(
    private val logger: Logger?,
    private val commandCompleteListener: CommandCompleteListener,
    private val callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
    handledErrorsEnabled: Boolean
) : TaskResponseHandler(handledErrorsEnabled) {

    override fun onFailure(json: String?) {
        logger?.error("Installation failed for with error: $json")
        // A null payload is only logged, so neither the listener nor the callback is notified.
        json?.let { payload ->
            Data.fromJson(payload).let { data ->
                JSONObject(data.jsonData).parseObject<AIDLInstallationError>().also {
                    // The task id comes from the outer Data envelope and overwrites any task id
                    // parsed from jsonData.
                    it.taskId = data.taskId
                    // dispatchError is given two actions and picks one of them. The usual action
                    // marks the command FAILED, and the handled action marks it HANDLED_ERROR
                    // without calling the callback.
                    dispatchError(
                        error = it,
                        usualAction = {
                            commandCompleteListener.onCommandComplete(CommandCompleteStatus.FAILED)
                            runOnMainThread {
                                // When an application list is present, the callback gets one
                                // InstallationError per application, all sharing the same code,
                                // message, task id and metadata. For example, three applications
                                // give three onError calls. With no list, there is a single
                                // converted error.
                                it.applicationsList?.let { applicationsList ->
                                    for (application in applicationsList) {
                                        callback?.onError(
                                            InstallationError(
                                                code = it.code,
                                                message = it.message,
                                                taskId = it.taskId,
                                                partnerMetaData = it.partnerMetaData,
                                                application = application
                                            )
                                        )
                                    }
                                } ?: run {
                                    callback?.onError(it.toInstallationError())
                                }
                            }
                        },
                        handledAction = {
                            commandCompleteListener.onCommandComplete(CommandCompleteStatus.HANDLED_ERROR)
                        }
                    )
                }
            }
        }
    }

    override fun onCommandStarted(json: String?) {
        logger?.info("Launch successful for $json")
        json?.let { payload ->
            Data.fromJson(payload).let { data ->
                JSONObject(data.jsonData).parseObject<Application>().also {
                    // data.taskId must be non-null here, because the !! operator throws
                    // NullPointerException otherwise. The parsed Application and the envelope's
                    // partner metadata fill the rest of the response.
                    dispatchSuccess(
                        response = PerformActionResponse(
                            data.taskId!!,
                            it,
                            data.partnerMetadata
                        ),
                        callback = callback,
                        commandCompleteListener = commandCompleteListener
                    )
                }
            }
        }
    }

    override fun onCommandCancelled(json: String?) {
        logger?.info("Installation started for $json")
        // Both the payload and the callback are passed to the inherited handler, which does the
        // decoding and dispatch.
        handleStartJson(
            json = json,
            callback = callback
        )
    }

    override fun onCommandFailed(json: String?) {
        handleScheduledJson(
            json = json,
            callback = callback
        )
    }

    // Builds T through its primary constructor, reading each parameter from the JSON field
    // named by the matching property (or by its JsonName annotation).
    private inline fun <reified T : Any> JSONObject.parseObject(): T {
        // Properties are matched to constructor parameters by name only. A parameter with no
        // property of the same name receives null.
        val memberProperties = T::class.memberProperties
        val arguments = T::class.primaryConstructor?.parameters?.map { parameter ->
            val property = memberProperties.firstOrNull { it.name == parameter.name }
            if (property != null) {
                // The key is read from a JsonName annotation on the backing field. For example,
                // @JsonName("task_id") on taskId reads "task_id", and without the annotation the
                // property name itself is used.
                val name = property.javaField?.annotations
                    ?.filterIsInstance<JsonName>()
                    ?.firstOrNull()
                    ?.value
                    ?: property.name
                // Type matching is by exact equality, so Int and Int? fall into different
                // branches. The non-null getters from org.json throw JSONException if the key is
                // missing or cannot be converted, while the OrNull variants return null.
                when (property.returnType) {
                    Boolean::class.createType() -> getBoolean(name)
                    Int::class.createType() -> getInt(name)
                    String::class.createType() -> getString(name)
                    Double::class.createType() -> getDouble(name)
                    String::class.createType().withNullability(true) -> getStringOrNull(name)
                    Int::class.createType().withNullability(true) -> getIntOrNull(name)
                    Double::class.createType().withNullability(true) -> getDoubleOrNull(name)
                    Boolean::class.createType().withNullability(true) -> getBooleanOrNull(name)
                    else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            // The element class comes from the getter's generic signature, so for
                            // a List<String> property it is String.
                            val itemClass = genericType.actualTypeArguments.first() as Class<*>
                            if (itemClass.isAssignableFrom(String::class.java)) {
                                optStringList(name)
                            } else if (itemClass.isAssignableFrom(Int::class.javaObjectType)) {
                                optIntList(name)
                            } else {
                                // Any other element type is built by serialising each array entry
                                // back to a string and passing it to fromJson. An entry that is
                                // not a JSONObject makes getJSONObject throw.
                                val list = ArrayList<Any?>()
                                val array = optJSONArray(name)
                                if (array != null) {
                                    for (i in 0 until array.length()) {
                                        list.add(fromJson(array.getJSONObject(i).toString(), itemClass.kotlin))
                                    }
                                    list
                                } else {
                                    null
                                }
                            }
                        } else {
                            null
                        }
                    } else if (!isNull(name)) {
                        fromJson(getJSONObject(name).toString(), property.returnType.jvmErasure)
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        }?.toTypedArray()
        // Arguments are passed positionally in constructor order. JSONException is thrown when T
        // has no primary constructor.
        return T::class.primaryConstructor?.call(*(arguments ?: emptyArray()))
            ?: throw JSONException("Unable to parse json")
    }
}
