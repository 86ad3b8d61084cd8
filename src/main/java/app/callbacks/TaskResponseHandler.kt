/*
 * Turns JSON payloads from a command into task and error models and hands them to an optional
 * response callback on the main thread. Each of the three handle methods parses its payload into a
 * JSONObject and walks the target model's primary constructor by reflection. For each constructor
 * parameter it fetches one JSON value, chosen by the Kotlin type of the matching property, and
 * then calls the constructor with the results. Success goes through dispatchSuccess, which tells
 * the command-completion listener first and posts the callback afterwards. Errors go through
 * dispatchError, where the handledErrorsEnabled flag fixed at construction decides whether the
 * callback or the completion listener hears about them.
 */
package app.callbacks

import ignite.client.fromJson
import ignite.client.getBooleanOrNull
import ignite.client.getDoubleOrNull
import ignite.client.getIntOrNull
import ignite.client.getStringOrNull
import ignite.client.optStringArray
import ignite.client.optIntList
import ignite.client.runOnMainThread
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.Response
import com.digitalturbine.ignite.cl.aidl.client.models.TaskInfo
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.internal.models.Data
import command.CommandCompletion.CommandCompleteListener
import command.CommandCompletion.CommandCompleteStatus
import org.json.JSONException
import org.json.JSONObject
import ignite.json.JsonName
import ignite.service.Command
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

abstract class TaskResponseHandler(
    @JvmField val handledErrorsEnabled: Boolean
) : Command.ResponseListener() {

    /**
     * The four lifecycle hooks are empty here, so a subclass that needs them must override them.
     * They stay open because overriding members are open by default.
     */
    override fun onCommandStarted(payload: String?) {
    }

    override fun onCommandFinished(payload: String?) {
    }

    override fun onCommandCancelled(payload: String?) {
    }

    override fun onCommandFailed(payload: String?) {
    }

    fun <R : Response, E : Error> dispatchSuccess(
        response: R,
        callback: IResponseCallback<R, E, *>?,
        commandCompleteListener: CommandCompleteListener
    ) {
        // The listener is told synchronously on the calling thread, before the callback is queued.
        // Completion is therefore recorded even when callback is null or the main-thread post runs
        // later.
        commandCompleteListener.onCommandComplete(CommandCompleteStatus.SUCCESS)
        runOnMainThread {
            callback?.onSuccess(response)
        }
    }

    // Error code 14 takes the handled path when handled errors are enabled
    fun dispatchError(
        error: Error,
        usualAction: () -> Unit,
        handledAction: () -> Unit
    ) {
        // With handledErrorsEnabled true, code 14 runs handledAction and code 13 runs usualAction.
        // With the flag false, code 14 also runs usualAction. Exactly one of the two lambdas runs
        // per call.
        if (handledErrorsEnabled && error.code == 14) {
            handledAction()
        } else {
            usualAction()
        }
    }

    // Builds the model through its primary constructor, reading each parameter from the JSON by property name
    @Suppress("UNCHECKED_CAST")
    fun <E: Error> handleStartJson(json: String?, callback: IResponseCallback<*, E, *>?) {
        // A null payload is dropped silently: no callback fires and nothing is thrown. A malformed
        // one makes the JSONObject constructor throw JSONException to the caller.
        if (json != null) {
            val obj = JSONObject(json)
            // memberProperties includes inherited properties, and each constructor parameter is
            // paired with the property of the same name. A parameter without such a property
            // receives null, which KFunction.call rejects with IllegalArgumentException if that
            // parameter is non-nullable.
            val properties = TaskInfo::class.memberProperties
            val primaryConstructor = TaskInfo::class.primaryConstructor
            val arguments: Array<Any?>? = primaryConstructor?.parameters?.map { parameter ->
                val property = properties.firstOrNull { it.name == parameter.name }
                if (property != null) {
                    // The key comes from a JsonName annotation on the backing field, so the
                    // annotation must reach the field. A property with no backing field, or with
                    // no annotation, uses its own name.
                    val jsonName: String = property.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                        ?: property.name
                    // Non-null types use JSONObject getters, which throw JSONException when the
                    // key is missing or has the wrong type. Nullable types go through the
                    // getOrNull helpers.
                    when (property.returnType) {
                        // Matching is by exact KType, so a property typed Int? never hits the Int
                        // branch. For example, Int? takes getIntOrNull while Int takes getInt.
                        Boolean::class.createType() -> obj.getBoolean(jsonName)
                        Int::class.createType() -> obj.getInt(jsonName)
                        String::class.createType() -> obj.getString(jsonName)
                        Double::class.createType() -> obj.getDouble(jsonName)
                        String::class.createType().withNullability(true) -> obj.getStringOrNull(jsonName)
                        Int::class.createType().withNullability(true) -> obj.getIntOrNull(jsonName)
                        Double::class.createType().withNullability(true) -> obj.getDoubleOrNull(jsonName)
                        Boolean::class.createType().withNullability(true) -> {
                            obj.getBooleanOrNull(jsonName)
                        }
                        else -> {
                            // Any other type falls through to list or nested-object handling,
                            // chosen by the property's erased class.
                            val klass = property.returnType.jvmErasure.java
                            // This test passes when the erased class is List or one of its
                            // supertypes, such as Collection or Iterable.
                            if (klass.isAssignableFrom(List::class.java)) {
                                val genericType = property.javaGetter?.genericReturnType
                                if (genericType is ParameterizedType) {
                                    // Only the first type argument is read, and the cast requires
                                    // it to be a plain class. A wildcard or a parameterized
                                    // argument would throw ClassCastException.
                                    val argumentType = genericType.actualTypeArguments.first() as Class<*>
                                    // String is tested first, so an element type that is a
                                    // supertype of both String and Integer, such as Any, takes the
                                    // string path.
                                    if (argumentType.isAssignableFrom(String::class.java)) {
                                        obj.optStringArray(jsonName)
                                    } else if (argumentType.isAssignableFrom(Int::class.javaObjectType)) {
                                        obj.optIntList(jsonName)
                                    } else {
                                        // Other element types are read as an array of JSON
                                        // objects, each re-serialised and passed to fromJson with
                                        // the element class. A missing key yields null and an
                                        // empty array yields an empty list. A non-object element
                                        // makes getJSONObject throw JSONException.
                                        val list = arrayListOf<Any?>()
                                        val array = obj.optJSONArray(jsonName)
                                        if (array != null) {
                                            for (i in 0 until array.length()) {
                                                val value = array.getJSONObject(i).toString()
                                                list.add(fromJson(value, argumentType.kotlin))
                                            }
                                            list
                                        } else null
                                    }
                                } else null
                            } else if (!obj.isNull(jsonName)) {
                                // isNull is true both for a missing key and for JSON null, so both
                                // give null. Otherwise the value must be a JSON object, which
                                // fromJson converts to the property's erased class.
                                val value = obj.getJSONObject(jsonName)
                                fromJson(
                                    value.toString(),
                                    property.returnType.jvmErasure
                                )
                            } else null
                        }
                    }
                } else null
            }?.toTypedArray()
            // arguments is null only when there is no primary constructor; then the call is
            // skipped and JSONException is thrown. Every parameter, including ones with defaults,
            // is passed explicitly.
            val taskInfo: TaskInfo = primaryConstructor?.call(*arguments.orEmpty())
                ?: throw JSONException("Unable to parse json")
            // The callback is posted only after the model is built, so a parse failure throws
            // before anything is queued.
            runOnMainThread {
                callback?.onStart(taskInfo)
            }
        }
    }

    /**
     * Uses the same reflective mapping as handleStartJson, with the same exceptions on missing or
     * mistyped keys. The finished model is delivered through onScheduled instead of onStart.
     */
    @Suppress("UNCHECKED_CAST")
    fun <E: Error> handleScheduledJson(json: String?, callback: IResponseCallback<*, E, *>?) {
        if (json != null) {
            val obj = JSONObject(json)
            val properties = TaskInfo::class.memberProperties
            val primaryConstructor = TaskInfo::class.primaryConstructor
            val arguments: Array<Any?>? = primaryConstructor?.parameters?.map { parameter ->
                val property = properties.firstOrNull { it.name == parameter.name }
                if (property != null) {
                    val jsonName: String = property.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                        ?: property.name
                    when (property.returnType) {
                        Boolean::class.createType() -> obj.getBoolean(jsonName)
                        Int::class.createType() -> obj.getInt(jsonName)
                        String::class.createType() -> obj.getString(jsonName)
                        Double::class.createType() -> obj.getDouble(jsonName)
                        String::class.createType().withNullability(true) -> obj.getStringOrNull(jsonName)
                        Int::class.createType().withNullability(true) -> obj.getIntOrNull(jsonName)
                        Double::class.createType().withNullability(true) -> obj.getDoubleOrNull(jsonName)
                        Boolean::class.createType().withNullability(true) -> {
                            obj.getBooleanOrNull(jsonName)
                        }
                        else -> {
                            val klass = property.returnType.jvmErasure.java
                            if (klass.isAssignableFrom(List::class.java)) {
                                val genericType = property.javaGetter?.genericReturnType
                                if (genericType is ParameterizedType) {
                                    val argumentType = genericType.actualTypeArguments.first() as Class<*>
                                    if (argumentType.isAssignableFrom(String::class.java)) {
                                        obj.optStringArray(jsonName)
                                    } else if (argumentType.isAssignableFrom(Int::class.javaObjectType)) {
                                        obj.optIntList(jsonName)
                                    } else {
                                        val list = arrayListOf<Any?>()
                                        val array = obj.optJSONArray(jsonName)
                                        if (array != null) {
                                            for (i in 0 until array.length()) {
                                                val value = array.getJSONObject(i).toString()
                                                list.add(fromJson(value, argumentType.kotlin))
                                            }
                                            list
                                        } else null
                                    }
                                } else null
                            } else if (!obj.isNull(jsonName)) {
                                val value = obj.getJSONObject(jsonName)
                                fromJson(
                                    value.toString(),
                                    property.returnType.jvmErasure
                                )
                            } else null
                        }
                    }
                } else null
            }?.toTypedArray()
            val taskInfo: TaskInfo = primaryConstructor?.call(*arguments.orEmpty())
                ?: throw JSONException("Unable to parse json")
            runOnMainThread {
                // onScheduled runs on the main thread; with a null callback the post still happens
                // but does nothing.
                callback?.onScheduled(taskInfo)
            }
        }
    }

    /**
     * Unlike the two task handlers, this payload is an envelope. Data.fromJson yields the task id
     * and an inner JSON string, and only the inner string is mapped onto Error's primary
     * constructor.
     */
    @Suppress("UNCHECKED_CAST")
    fun handleErrorJson(
        json: String?,
        commandCompleteListener: CommandCompleteListener,
        callback: IResponseCallback<*, Error, *>?
    ) {
        if (json != null) {
            val dataWrapper = Data.fromJson(json)
            val data = dataWrapper.jsonData
            // A malformed inner string throws JSONException here, before any listener or callback
            // is reached.
            val obj = JSONObject(data)
            val properties = Error::class.memberProperties
            val primaryConstructor = Error::class.primaryConstructor
            val arguments: Array<Any?>? = primaryConstructor?.parameters?.map { parameter ->
                val property = properties.firstOrNull { it.name == parameter.name }
                if (property != null) {
                    val jsonName: String = property.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                        ?: property.name
                    // Non-null and nullable types follow the same getter rules as in
                    // handleStartJson.
                    when (property.returnType) {
                        Boolean::class.createType() -> obj.getBoolean(jsonName)
                        Int::class.createType() -> obj.getInt(jsonName)
                        String::class.createType() -> obj.getString(jsonName)
                        Double::class.createType() -> obj.getDouble(jsonName)
                        String::class.createType().withNullability(true) -> obj.getStringOrNull(jsonName)
                        Int::class.createType().withNullability(true) -> obj.getIntOrNull(jsonName)
                        Double::class.createType().withNullability(true) -> obj.getDoubleOrNull(jsonName)
                        Boolean::class.createType().withNullability(true) -> {
                            obj.getBooleanOrNull(jsonName)
                        }
                        else -> {
                            val klass = property.returnType.jvmErasure.java
                            if (klass.isAssignableFrom(List::class.java)) {
                                val genericType = property.javaGetter?.genericReturnType
                                if (genericType is ParameterizedType) {
                                    val argumentType = genericType.actualTypeArguments.first() as Class<*>
                                    if (argumentType.isAssignableFrom(String::class.java)) {
                                        obj.optStringArray(jsonName)
                                    } else if (argumentType.isAssignableFrom(Int::class.javaObjectType)) {
                                        obj.optIntList(jsonName)
                                    } else {
                                        val list = arrayListOf<Any?>()
                                        val array = obj.optJSONArray(jsonName)
                                        if (array != null) {
                                            for (i in 0 until array.length()) {
                                                val value = array.getJSONObject(i).toString()
                                                list.add(fromJson(value, argumentType.kotlin))
                                            }
                                            list
                                        } else null
                                    }
                                } else null
                            } else if (!obj.isNull(jsonName)) {
                                val value = obj.getJSONObject(jsonName)
                                fromJson(
                                    value.toString(),
                                    property.returnType.jvmErasure
                                )
                            } else null
                        }
                    }
                } else null
            }?.toTypedArray()
            val error: Error = primaryConstructor?.call(*arguments.orEmpty())
                ?: throw JSONException("Unable to parse json")
            // The task id is assigned after construction, so the error reaching either path
            // carries the envelope's id rather than anything from the inner JSON.
            error.taskId = dataWrapper.taskId
            // On the usual path the completion listener is not called, and with a null callback
            // nothing at all is notified. On the handled path only the listener hears, with
            // HANDLED_ERROR, and the callback never sees the error.
            dispatchError(
                error,
                usualAction = {
                    if (callback != null) {
                        // ErrorNotifier is built on the calling thread and handed to
                        // runOnMainThread, so the callback is reached later on the main thread.
                        runOnMainThread(ErrorNotifier(callback, error))
                    }
                },
                handledAction = {
                    commandCompleteListener.onCommandComplete(CommandCompleteStatus.HANDLED_ERROR)
                }
            )
        }
    }
}
