/*
 * Handles task-info responses. On success, the raw JSON is decoded straight into a TaskInfo by
 * reflection. The result is wrapped in a TaskInfoResponse whose task id and partner metadata come
 * from that same TaskInfo. Decoding walks TaskInfo's primary constructor parameters in declaration
 * order and resolves each to the same-named property. Each property's JSON key comes from a
 * field-level JsonName or the property name, and its declared type chooses the reader. Only
 * success and failure are overridden here; failure forwards to the inherited error handler with
 * the listener and callback.
 */
package app.callbacks

import ignite.json.JsonName
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfo
import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfoResponse
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import command.CommandCompletion.CommandCompleteListener
import logging.Logger
import ignite.client.fromJson
import ignite.client.getBooleanOrNull
import ignite.client.getDoubleOrNull
import ignite.client.getIntOrNull
import ignite.client.getStringOrNull
import ignite.client.optIntList
import ignite.client.optStringList
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONException
import org.json.JSONObject

internal class TaskInfoCallback(
    private val logger: Logger?,
    private val commandCompleteListener: CommandCompleteListener,
    private val callback: IResponseCallback<TaskInfoResponse, Error, Progress>,
    handledErrorsEnabled: Boolean,
) : TaskResponseHandler(handledErrorsEnabled) {
    override fun onCommandStarted(data: String?) {
        logger?.debug("Get task info success $data")
        // The data string itself is the TaskInfo object with no wrapper; null data returns before
        // anything is dispatched.
        val jsonObject = JSONObject(data ?: return)

        val properties = TaskInfo::class.memberProperties
        // Each primary constructor parameter is read from the JSON key of the property with the same name
        val arguments =
            TaskInfo::class.primaryConstructor?.parameters?.map { parameter ->
                val property = properties.find { it.name == parameter.name }
                if (property != null) {
                    // A field annotated with JsonName reads the annotation's value; an unannotated
                    // property taskId reads key "taskId".
                    val key =
                        property.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                            ?: property.name
                    val returnType = property.returnType
                    when {
                        // Exact non-null scalar types use strict getters that throw JSONException
                        // for a missing or unconvertible value.
                        returnType == Boolean::class.createType() -> jsonObject.getBoolean(key)
                        returnType == Int::class.createType() -> jsonObject.getInt(key)
                        returnType == String::class.createType() -> jsonObject.getString(key)
                        returnType == Double::class.createType() -> jsonObject.getDouble(key)
                        // Nullable scalars need their own branches because Int and Int? are
                        // distinct KTypes and compare unequal.
                        returnType == String::class.createType().withNullability(true) ->
                            jsonObject.getStringOrNull(key)
                        returnType == Int::class.createType().withNullability(true) ->
                            jsonObject.getIntOrNull(key)
                        returnType == Double::class.createType().withNullability(true) ->
                            jsonObject.getDoubleOrNull(key)
                        returnType == Boolean::class.createType().withNullability(true) ->
                            jsonObject.getBooleanOrNull(key)
                        // List detection requires that the erased class can accept a List
                        // instance; the element type comes from the getter's generic return type.
                        property.returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                            val genericType = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                // The cast assumes the first type argument is a concrete class,
                                // e.g. String in List<String>.
                                val itemClass = genericType.actualTypeArguments.first() as Class<*>
                                when {
                                    itemClass.isAssignableFrom(String::class.java) ->
                                        jsonObject.optStringList(key)
                                    // The boxed Integer class is used because generic type
                                    // arguments never hold the primitive int.
                                    itemClass.isAssignableFrom(Int::class.javaObjectType) ->
                                        jsonObject.optIntList(key)
                                    else -> {
                                        // Each array element must be a JSON object and is decoded
                                        // to the element class; an absent or non-array key yields
                                        // null.
                                        val list = ArrayList<Any?>()
                                        val array = jsonObject.optJSONArray(key)
                                        if (array != null) {
                                            for (i in 0 until array.length()) {
                                                list.add(
                                                    fromJson(
                                                        array.getJSONObject(i).toString(),
                                                        itemClass.kotlin,
                                                    ),
                                                )
                                            }
                                            list
                                        } else {
                                            null
                                        }
                                    }
                                }
                            } else {
                                null
                            }
                        }
                        // Remaining types are nested objects; an absent key or JSON null both make
                        // the argument null.
                        !jsonObject.isNull(key) ->
                            fromJson(
                                jsonObject.getJSONObject(key).toString(),
                                property.returnType.jvmErasure,
                            )
                        else -> null
                    }
                } else {
                    // No matching property means a null argument for this constructor position.
                    null
                }
            }?.toTypedArray()

        // The spread array matches constructor parameters by position; a missing primary
        // constructor leads to the JSONException.
        val taskInfo =
            TaskInfo::class.primaryConstructor?.call(*(arguments ?: arrayOf<Any?>()))
                ?: throw JSONException("Unable to parse json")

        // Task id and partner metadata are copied from the decoded TaskInfo into the response
        // envelope.
        dispatchSuccess(
            TaskInfoResponse(
                taskInfo,
                taskInfo.taskId,
                taskInfo.partnerMetadata,
            ),
            callback,
            commandCompleteListener,
        )
    }

    /**
     * Logs the payload and hands it, with the listener and callback, to the inherited error
     * handler.
     */
    override fun onFailure(data: String?) {
        logger?.debug("Get task info failed with data: $data")
        this.handleErrorJson(data, commandCompleteListener, callback)
    }
}
