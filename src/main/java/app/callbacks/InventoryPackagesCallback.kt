/*
 * Handles inventory command responses. The success path parses the task's JSON payload into
 * ApplicationPackageListData by reflection, reduces it to package names and hands an
 * AppsPackagesResponse to the inherited dispatchSuccess. The reflective parser walks the primary
 * constructor's parameters in order and finds the property with the same name. It takes the JSON
 * key from a JsonName annotation on that property's backing field, or from the property name, and
 * reads a value according to the property's declared type. The other overrides only log and
 * forward the raw data to the matching inherited handlers together with the response callback.
 */
package app.callbacks

import ignite.json.JsonName
import com.digitalturbine.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.digitalturbine.ignite.cl.aidl.client.models.ApplicationPackageListData
import com.digitalturbine.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.digitalturbine.ignite.cl.aidl.client.models.Progress
import com.digitalturbine.ignite.cl.aidl.client.models.error.Error
import com.digitalturbine.ignite.cl.aidl.internal.models.Data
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

internal class InventoryPackagesCallback(
    private val logger: Logger?,
    private val commandCompleteListener: CommandCompleteListener,
    private val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>,
    handledErrorsEnabled: Boolean,
) : TaskResponseHandler(handledErrorsEnabled) {
    override fun onCommandStarted(data: String?) {
        logger?.debug("Get inventory succeeded $data")
        // Null data returns early, so no response is dispatched and the completion listener is not
        // notified from here.
        val taskData = Data.fromJson(data ?: return)

        // taskData.jsonData holds the inner payload as a string, so it is parsed into its own
        // JSONObject.
        val jsonObject = JSONObject(taskData.jsonData)
        val properties = ApplicationPackageListData::class.memberProperties
        // Each primary constructor parameter is read from the JSON key of the property with the same name
        val arguments =
            ApplicationPackageListData::class.primaryConstructor?.parameters?.map { parameter ->
                val property = properties.find { it.name == parameter.name }
                if (property != null) {
                    // A property whose field carries JsonName uses the annotation's value;
                    // otherwise a property named packages reads key "packages".
                    val key =
                        property.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                            ?: property.name
                    val returnType = property.returnType
                    when {
                        // Exact non-null scalar types use the strict getters, which throw
                        // JSONException when the key is missing or the value cannot be converted.
                        returnType == Boolean::class.createType() -> jsonObject.getBoolean(key)
                        returnType == Int::class.createType() -> jsonObject.getInt(key)
                        returnType == String::class.createType() -> jsonObject.getString(key)
                        returnType == Double::class.createType() -> jsonObject.getDouble(key)
                        // Nullable scalars go through the OrNull helpers; types are compared
                        // exactly, so Int? never matches the Int branch above.
                        returnType == String::class.createType().withNullability(true) ->
                            jsonObject.getStringOrNull(key)
                        returnType == Int::class.createType().withNullability(true) ->
                            jsonObject.getIntOrNull(key)
                        returnType == Double::class.createType().withNullability(true) ->
                            jsonObject.getDoubleOrNull(key)
                        returnType == Boolean::class.createType().withNullability(true) ->
                            jsonObject.getBooleanOrNull(key)
                        // Matches a property whose erased class is List or a supertype of it; the
                        // element type is then read from the Java getter's generic signature.
                        property.returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                            val genericType = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                // Only the first type argument is used, and it must be a plain
                                // Class, e.g. String for List<String>.
                                val itemClass = genericType.actualTypeArguments.first() as Class<*>
                                when {
                                    itemClass.isAssignableFrom(String::class.java) ->
                                        jsonObject.optStringList(key)
                                    // Int elements are checked through the boxed class because
                                    // generic signatures carry java.lang.Integer, not the
                                    // primitive.
                                    itemClass.isAssignableFrom(Int::class.javaObjectType) ->
                                        jsonObject.optIntList(key)
                                    else -> {
                                        // Other element types are decoded one JSONObject at a time
                                        // with fromJson; a missing or non-array key gives null
                                        // rather than an empty list.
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
                                // A raw, non-parameterized getter type leaves the argument null.
                                null
                            }
                        }
                        // Any other type is treated as a nested object; isNull is true for both an
                        // absent key and JSON null, and both give null.
                        !jsonObject.isNull(key) ->
                            fromJson(
                                jsonObject.getJSONObject(key).toString(),
                                property.returnType.jvmErasure,
                            )
                        else -> null
                    }
                } else {
                    // A parameter with no same-named property gets null, which only fits a
                    // nullable parameter.
                    null
                }
            }?.toTypedArray()

        // Arguments are passed positionally in constructor parameter order; a class without a
        // primary constructor ends in the JSONException.
        val applicationPackageListData =
            ApplicationPackageListData::class.primaryConstructor?.call(*(arguments ?: arrayOf<Any?>()))
                ?: throw JSONException("Unable to parse json")
        // Each package contributes its packageName, so the list keeps the order and size of
        // packages, including null names.
        val packagesList: List<String?> = applicationPackageListData.packages.map { it.packageName }
        // A null task id from Data is replaced with an empty string; partner metadata is passed
        // through unchanged.
        val appsPackagesResponse =
            AppsPackagesResponse(
                packagesList,
                taskData.taskId ?: "",
                taskData.partnerMetadata,
            )

        dispatchSuccess(appsPackagesResponse, callback, commandCompleteListener)
    }

    /**
     * Logs the payload and forwards it with the callback to the inherited handleStartJson; no
     * parsing happens here.
     */
    override fun onCommandCancelled(data: String?) {
        logger?.debug("Get inventory started $data")
        this.handleStartJson(data, callback)
    }

    /**
     * Forwards to the inherited handleScheduledJson; like the method above, the completion
     * listener is not passed along.
     */
    override fun onCommandFailed(data: String?) {
        logger?.debug("Get inventory scheduled $data")
        this.handleScheduledJson(data, callback)
    }

    /**
     * Besides the success path, only this override passes the completion listener on to the
     * inherited handler.
     */
    override fun onFailure(data: String?) {
        logger?.debug("Get inventory error $data")
        handleErrorJson(data, commandCompleteListener, callback)
    }
}
