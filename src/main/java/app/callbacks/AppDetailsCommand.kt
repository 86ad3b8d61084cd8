/*
 * Turns the reply JSON for an application details request into an AppDetailsResponse and hands
 * each kind of reply to the shared handlers of TaskResponseHandler. On success it unwraps the Data
 * envelope and builds an ApplicationSummaryData by reflection over its primary constructor. It
 * then copies the envelope's partner metadata onto the response and dispatches it. The other three
 * replies are logged and passed on as raw JSON.
 */
package app.callbacks

import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.AppDetailsResponse
import com.digitalturbine.ignite.cl.aidl.client.models.ApplicationSummaryData
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.internal.models.Data
import ignite.json.JsonName
import ignite.client.fromJson
import ignite.client.getBooleanOrNull
import ignite.client.getDoubleOrNull
import ignite.client.getIntOrNull
import ignite.client.getStringOrNull
import ignite.client.optIntList
import ignite.client.optStringList
import command.CommandCompletion.CommandCompleteListener
import logging.Logger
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

/**
 * handledErrorsEnabled is not kept here, only forwarded to the superclass; a null logger makes
 * every log call a no-op through the safe calls.
 */
internal class AppDetailsCommand(
    private val logger: Logger?,
    private val commandCompleteListener: CommandCompleteListener,
    private val callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
    handledErrorsEnabled: Boolean,
): TaskResponseHandler(handledErrorsEnabled) {

    /**
     * Handles the success payload: parse, build the response, then dispatch to the callback and
     * the completion listener. Any JSONException raised while parsing leaves this method uncaught.
     */
    override fun onCommandStarted(jsonData: String?) {

        logger?.debug("Get application details success $jsonData")

        // A null payload ends the method with no dispatch, so neither the callback nor the
        // completion listener hears of this reply.
        jsonData?.let {
            val data = Data.fromJson(jsonData)

            // The fields to parse sit in the envelope's jsonData string; JSONObject throws
            // JSONException if that string is not a JSON object.
            val jsonObject = JSONObject(data.jsonData)
            val properties = ApplicationSummaryData::class.memberProperties
            // Reads each primary constructor argument from the JSON field of the matching property
            val args = ApplicationSummaryData::class.primaryConstructor?.parameters?.map { parameter ->
                val property = properties.find { it.name == parameter.name }
                if (property != null) {
                    // The key is the value of a JsonName annotation found on the property's
                    // backing field, else the property name; e.g. a property title annotated with
                    // JsonName value "label" is read from key "label".
                    val name = property.javaField?.annotations
                        ?.filterIsInstance<JsonName>()
                        ?.firstOrNull()
                        ?.value
                        ?: property.name
                    // The match is on the exact type. Non-null primitives and String use get*,
                    // which throws JSONException for a missing or mistyped key; nullable ones go
                    // through the getOrNull helpers.
                    when (property.returnType) {
                        Boolean::class.createType() -> jsonObject.getBoolean(name)
                        Int::class.createType() -> jsonObject.getInt(name)
                        String::class.createType() -> jsonObject.getString(name)
                        Double::class.createType() -> jsonObject.getDouble(name)
                        String::class.createType().withNullability(true) -> jsonObject.getStringOrNull(name)
                        Int::class.createType().withNullability(true) -> jsonObject.getIntOrNull(name)
                        Double::class.createType().withNullability(true) -> jsonObject.getDoubleOrNull(name)
                        Boolean::class.createType().withNullability(true) -> jsonObject.getBooleanOrNull(name)
                        else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                            val genericType = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                // The first type argument must be a plain class: String for
                                // List<String>, the boxed Integer for List<Int>; a wildcard or
                                // nested generic there would make this cast throw
                                // ClassCastException.
                                val elementClass = genericType.actualTypeArguments.first() as Class<*>
                                if (elementClass.isAssignableFrom(String::class.java)) {
                                    jsonObject.optStringList(name)
                                } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                                    // Integer matches because Int::class.javaObjectType is the
                                    // boxed class used in the generic signature.
                                    jsonObject.optIntList(name)
                                } else {
                                    // Any other element class is read as an array of objects, each
                                    // decoded by fromJson into that class; an element that is not
                                    // an object makes getJSONObject throw JSONException.
                                    val list = mutableListOf<Any?>()
                                    val array = jsonObject.optJSONArray(name)
                                    if (array != null) {
                                        for (i in 0 until array.length()) {
                                            list.add(fromJson(array.getJSONObject(i).toString(), elementClass.kotlin))
                                        }
                                        list
                                    } else {
                                        // optJSONArray gives null for a missing key or a non-array
                                        // value, so the argument is null rather than an empty
                                        // list.
                                        null
                                    }
                                }
                            } else {
                                null
                            }
                        } else if (!jsonObject.isNull(name)) {
                            fromJson(jsonObject.getJSONObject(name).toString(), property.returnType.jvmErasure)
                        } else {
                            null
                        }
                    }
                } else {
                    // A constructor parameter with no property of the same name gets a null
                    // argument.
                    null
                }
            }?.toTypedArray()
            // call takes every parameter positionally and applies no default values, so each null
            // built above is passed as is; with no primary constructor both args and the call are
            // null and the JSONException is thrown.
            val appSummary = ApplicationSummaryData::class.primaryConstructor
                ?.call(*(args ?: emptyArray()))
                ?: throw JSONException("Unable to parse json")

            val response = AppDetailsResponse(
                null,
                appSummary.applicationSummary,
            )
            // Set before dispatch so the receivers see the metadata on the response.
            response.partnerMetaData = data.partnerMetadata
            dispatchSuccess(response, callback, commandCompleteListener)
        }
    }

    /**
     * Error replies go to handleErrorJson together with the completion listener and the callback.
     */
    override fun onFailure(jsonData: String?) {
        logger?.debug("Get application details failed with data: $jsonData")
        handleErrorJson(jsonData, commandCompleteListener, callback)
    }

    /**
     * Passes the payload to handleStartJson with the callback only; the completion listener is not
     * handed over on this path.
     */
    override fun onCommandCancelled(jsonData: String?) {
        logger?.debug("Get application details start $jsonData")
        handleStartJson(jsonData, callback)
    }

    /**
     * Passes the payload to handleScheduledJson with the callback only; the payload itself is not
     * logged.
     */
    override fun onCommandFailed(jsonData: String?) {
        logger?.debug("Get applications details scheduled")
        handleScheduledJson(jsonData, callback)
    }
}
