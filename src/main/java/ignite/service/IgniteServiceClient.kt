/*
 * Adapts the IIgniteService interface onto an ignite.client.IgniteServiceClient connection. Most
 * calls pass their arguments straight through. Each install overload first turns its RequestConfig
 * into JSON by reflection, storing it under "requestConfig" in a metadata Bundle before forwarding
 * the package list. version() reads the reply's payload into a Version, or reads it as an Error
 * and throws. The connection is the only shared state, and only version() checks it first,
 * returning null until connect has succeeded.
 */
package ignite.service

import android.os.Bundle
import android.util.Log
import com.digitalturbine.ignite.cl.aidl.IIgniteService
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
import com.digitalturbine.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import com.digitalturbine.ignite.cl.aidl.internal.models.Data
import ignite.client.fromJson
import ignite.client.getBooleanOrNull
import ignite.client.getDoubleOrNull
import ignite.client.getIntOrNull
import ignite.client.optIntList
import ignite.client.getStringOrNull
import ignite.client.optStringArray
import ignite.client.toJson
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONException
import org.json.JSONObject
import ignite.json.JsonName

/**
 * Holds no state of its own beyond the wrapped connection. Every interface method ends in a call
 * on that object, so callbacks, threading and connection lifetime are whatever the connection
 * provides.
 */
class IgniteServiceClient(
    @JvmField val connection: ignite.client.IgniteServiceClient,
) : IIgniteService {

    /**
     * Forwarded without a connection check; only version() consults checkConnected.
     */
    override fun cancelTask(taskId: String, metadata: Bundle) {
        connection.cancelTask(taskId, metadata)
    }

    override fun connect(callback: IConnectionCallback) {
        connection.connect(callback)
    }

    /**
     * Reads the connection's state once and logs under the SDK tag only on the false path.
     * version() uses it to return null early.
     */
    fun checkConnected(): Boolean {
        val value = connection.isConnected()
        if (!value)
            Log.e("[Ignite Services SDK]", "Ignite Service is not connected")
        return value
    }

    /**
     * A null callback is passed on unchanged; how it is handled is up to the connection.
     */
    override fun disconnect(callback: IConnectionCallback?) {
        connection.disconnect(callback)
    }

    /**
     * The three getApplicationDetails overloads differ only in how many Bundles they carry, and
     * each hands its arguments over in the same order.
     */
    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?
    ) {
        connection.getApplicationDetails(data, callback)
    }

    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        connection.getApplicationDetails(data, callback, metadata)
    }

    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        connection.getApplicationDetails(data, callback, metadata, action)
    }

    /**
     * Like getApplicationDetails, these overloads only add metadata and then action Bundles before
     * forwarding.
     */
    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?
    ) {
        connection.getApplications(callback)
    }

    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        connection.getApplications(callback, metadata)
    }

    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        connection.getApplications(callback, metadata, action)
    }

    /**
     * Unlike the getApplications overloads, this one takes a non-null callback and needs both
     * Bundles.
     */
    override fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>,
        metadata: Bundle,
        action: Bundle
    ) {
        connection.getInventory(callback, metadata, action)
    }

    override fun getTaskInfo(
        taskId: String,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>,
        metadata: Bundle
    ) {
        // The connection takes metadata before the callback, so the argument order differs from
        // this method's signature.
        connection.getTaskInfo(taskId, metadata, callback)
    }

    /**
     * This is the fullest install overload, and the six after it repeat the same config
     * serialization. They differ in whether the caller's metadata is reused or a new Bundle is
     * made, in whether action and callback are forwarded, and in whether one package or an array
     * is sent.
     */
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        data: Array<String>,
        config: RequestConfig
    ) {

        // Built fresh on every call, so nothing from an earlier install leaks into this request.
        val configJson = JSONObject()

        // memberProperties also covers properties inherited by RequestConfig; key order does not
        // matter because they land in a JSONObject.
        RequestConfig::class.memberProperties.forEach {
            // Takes the value of the first JsonName annotation on the backing field, otherwise the
            // Kotlin name. A property with no backing field has a null javaField and always uses
            // its name. For example, a property foo annotated JsonName("bar") is written as "bar".
            val resolvedKey =
                it.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                    ?: it.name

            // Invokes the getter on the given config, so nullable properties can yield null here.
            val value = it.call(config)

            // Matches the exact KType, which is why each of the four simple types is listed twice:
            // createType() gives the non-null type and withNullability(true) the nullable one.
            when (it.returnType) {
                Boolean::class.createType(), Int::class.createType(), String::class.createType(), Double::class.createType(),
                Boolean::class.createType().withNullability(true), String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true), Double::class.createType().withNullability(true) -> {
                    // Written as is. For a nullable property holding null, org.json's put removes
                    // the key, so that property is simply absent from the JSON.
                    configJson.put(resolvedKey, value)
                }

                else -> {
                    // isAssignableFrom is asked in this direction, so the branch is taken when the
                    // erased class is List or one of its supertypes, such as Collection, Iterable
                    // or Any.
                    if (it.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {

                        // The Java getter's generic return type still carries the element type
                        // argument. With no getter, or with a raw type, neither branch below runs
                        // and the key is left out.
                        val type = it.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {
                            // The first type argument must be a plain Class; a wildcard or a
                            // parameterized argument makes this cast throw out of install.
                            val elementClass = type.actualTypeArguments.first() as Class<*>

                            // All three branches store the same list object; only the element test
                            // differs. Int::class.java is the primitive int, while a List<Int>
                            // getter reports boxed Integer, so such lists reach the last branch
                            // with the same result.
                            if (elementClass.isAssignableFrom(String::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else if (elementClass.isAssignableFrom(Int::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else {
                                configJson.put(resolvedKey, value as List<*>)
                            }
                        }
                    } else {
                        // Covers nested objects and any type not matched above. Here null is
                        // written as JSONObject.NULL, so the key is kept with a JSON null, unlike
                        // nullable simple values. A non-null value is converted by toJson using
                        // the property's erased class.
                        configJson.put(
                            resolvedKey,
                            if (value == null) JSONObject.NULL
                            else toJson(value, it.returnType.jvmErasure)
                        )
                    }
                }
            }
        }

        // Writes into the caller's Bundle in place and replaces any "requestConfig" already stored
        // there. The value is a string, not a nested Bundle.
        metadata.putString("requestConfig", configJson.toString())

        // The array is copied into a List; action is forwarded alongside the updated metadata.
        connection.installApplications(
            data.toList(),
            callback,
            metadata,
            action
        )
    }

    /**
     * Same as the first overload but without an action Bundle, so the connection call omits it.
     */
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        data: Array<String>,
        config: RequestConfig
    ) {
        val configJson = JSONObject()

        // This walk over RequestConfig follows the same type rules as in the first overload, so
        // any change to them has to be made in all seven copies.
        RequestConfig::class.memberProperties.forEach {
            val resolvedKey =
                it.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                    ?: it.name

            val value = it.call(config)

            when (it.returnType) {
                Boolean::class.createType(), Int::class.createType(), String::class.createType(), Double::class.createType(),
                Boolean::class.createType().withNullability(true), String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true), Double::class.createType().withNullability(true) -> {
                    configJson.put(resolvedKey, value)
                }

                else -> {
                    if (it.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {

                        val type = it.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {
                            val elementClass = type.actualTypeArguments.first() as Class<*>

                            if (elementClass.isAssignableFrom(String::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else if (elementClass.isAssignableFrom(Int::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else {
                                configJson.put(resolvedKey, value as List<*>)
                            }
                        }
                    } else {
                        configJson.put(
                            resolvedKey,
                            if (value == null) JSONObject.NULL
                            else toJson(value, it.returnType.jvmErasure)
                        )
                    }
                }
            }
        }

        // Again the caller's own metadata is changed, and that Bundle is then forwarded.
        metadata.putString("requestConfig", configJson.toString())

        connection.installApplications(
            data.toList(),
            callback,
            metadata,
        )
    }

    /**
     * Takes no metadata, so the serialized config travels in a Bundle created below.
     */
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        data: Array<String>,
        config: RequestConfig
    ) {
        val configJson = JSONObject()

        RequestConfig::class.memberProperties.forEach {
            val resolvedKey =
                it.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                    ?: it.name

            val value = it.call(config)

            when (it.returnType) {
                Boolean::class.createType(), Int::class.createType(), String::class.createType(), Double::class.createType(),
                Boolean::class.createType().withNullability(true), String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true), Double::class.createType().withNullability(true) -> {
                    configJson.put(resolvedKey, value)
                }

                else -> {
                    if (it.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {

                        val type = it.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {
                            val elementClass = type.actualTypeArguments.first() as Class<*>

                            if (elementClass.isAssignableFrom(String::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else if (elementClass.isAssignableFrom(Int::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else {
                                configJson.put(resolvedKey, value as List<*>)
                            }
                        }
                    } else {
                        configJson.put(
                            resolvedKey,
                            if (value == null) JSONObject.NULL
                            else toJson(value, it.returnType.jvmErasure)
                        )
                    }
                }
            }
        }

        // A new Bundle whose only entry is the serialized config.
        val metadata = Bundle()

        metadata.putString("requestConfig", configJson.toString())

        connection.installApplications(
            data.toList(),
            callback,
            metadata
        )
    }

    /**
     * Single-package form of the first overload, sent as a one-element list.
     */
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        config: RequestConfig
    ) {

        val configJson = JSONObject()

        // The key and value rules match the first overload's walk; only the package list and
        // Bundles differ here.
        RequestConfig::class.memberProperties.forEach {
            val resolvedKey =
                it.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                    ?: it.name

            val value = it.call(config)

            when (it.returnType) {
                Boolean::class.createType(), Int::class.createType(), String::class.createType(), Double::class.createType(),
                Boolean::class.createType().withNullability(true), String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true), Double::class.createType().withNullability(true) -> {
                    configJson.put(resolvedKey, value)
                }

                else -> {
                    if (it.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {

                        val type = it.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {
                            val elementClass = type.actualTypeArguments.first() as Class<*>

                            if (elementClass.isAssignableFrom(String::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else if (elementClass.isAssignableFrom(Int::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else {
                                configJson.put(resolvedKey, value as List<*>)
                            }
                        }
                    } else {
                        configJson.put(
                            resolvedKey,
                            if (value == null) JSONObject.NULL
                            else toJson(value, it.returnType.jvmErasure)
                        )
                    }
                }
            }
        }

        // As in the array overloads, the caller's metadata is changed in place.
        metadata.putString("requestConfig", configJson.toString())

        // listOf wraps the one package name, so the connection always gets a List.
        connection.installApplications(
            listOf(data),
            callback,
            metadata,
            action
        )
    }

    /**
     * Single-package form without an action Bundle.
     */
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        config: RequestConfig
    ) {

        val configJson = JSONObject()

        RequestConfig::class.memberProperties.forEach {
            val resolvedKey =
                it.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                    ?: it.name

            val value = it.call(config)

            when (it.returnType) {
                Boolean::class.createType(), Int::class.createType(), String::class.createType(), Double::class.createType(),
                Boolean::class.createType().withNullability(true), String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true), Double::class.createType().withNullability(true) -> {
                    configJson.put(resolvedKey, value)
                }

                else -> {
                    if (it.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {

                        val type = it.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {
                            val elementClass = type.actualTypeArguments.first() as Class<*>

                            if (elementClass.isAssignableFrom(String::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else if (elementClass.isAssignableFrom(Int::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else {
                                configJson.put(resolvedKey, value as List<*>)
                            }
                        }
                    } else {
                        configJson.put(
                            resolvedKey,
                            if (value == null) JSONObject.NULL
                            else toJson(value, it.returnType.jvmErasure)
                        )
                    }
                }
            }
        }

        // Overwrites any earlier "requestConfig" in the caller's Bundle.
        metadata.putString("requestConfig", configJson.toString())

        connection.installApplications(
            listOf(data),
            callback,
            metadata,
        )
    }

    /**
     * Single package, with callback but no caller metadata.
     */
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        config: RequestConfig
    ) {

        val configJson = JSONObject()

        RequestConfig::class.memberProperties.forEach {
            val resolvedKey =
                it.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                    ?: it.name

            val value = it.call(config)

            when (it.returnType) {
                Boolean::class.createType(), Int::class.createType(), String::class.createType(), Double::class.createType(),
                Boolean::class.createType().withNullability(true), String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true), Double::class.createType().withNullability(true) -> {
                    configJson.put(resolvedKey, value)
                }

                else -> {
                    if (it.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {

                        val type = it.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {
                            val elementClass = type.actualTypeArguments.first() as Class<*>

                            if (elementClass.isAssignableFrom(String::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else if (elementClass.isAssignableFrom(Int::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else {
                                configJson.put(resolvedKey, value as List<*>)
                            }
                        }
                    } else {
                        configJson.put(
                            resolvedKey,
                            if (value == null) JSONObject.NULL
                            else toJson(value, it.returnType.jvmErasure)
                        )
                    }
                }
            }
        }

        // Fresh Bundle, so any caller metadata cannot reach the connection from this overload.
        val metadata = Bundle()

        metadata.putString("requestConfig", configJson.toString())

        connection.installApplications(
            listOf(data),
            callback,
            metadata
        )
    }

    /**
     * Takes neither a callback nor Bundles, so the caller gets no result or error for this
     * request.
     */
    override fun install(data: String, config: RequestConfig) {

        val configJson = JSONObject()

        RequestConfig::class.memberProperties.forEach {
            val resolvedKey =
                it.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                    ?: it.name

            val value = it.call(config)

            when (it.returnType) {
                Boolean::class.createType(), Int::class.createType(), String::class.createType(), Double::class.createType(),
                Boolean::class.createType().withNullability(true), String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true), Double::class.createType().withNullability(true) -> {
                    configJson.put(resolvedKey, value)
                }

                else -> {
                    if (it.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {

                        val type = it.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {
                            val elementClass = type.actualTypeArguments.first() as Class<*>

                            if (elementClass.isAssignableFrom(String::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else if (elementClass.isAssignableFrom(Int::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else {
                                configJson.put(resolvedKey, value as List<*>)
                            }
                        }
                    } else {
                        configJson.put(
                            resolvedKey,
                            if (value == null) JSONObject.NULL
                            else toJson(value, it.returnType.jvmErasure)
                        )
                    }
                }
            }
        }

        // Holds only the serialized config, like the other overloads without metadata.
        val metadata = Bundle()

        metadata.putString("requestConfig", configJson.toString())

        // Callback and action keep the connection's defaults
        connection.installApplications(
            listOf(data),
            metadata = metadata
        )
    }

    /**
     * Array form of the overload above, with no callback or Bundles from the caller.
     */
    override fun install(data: Array<String>, config: RequestConfig) {

        val configJson = JSONObject()

        RequestConfig::class.memberProperties.forEach {
            val resolvedKey =
                it.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                    ?: it.name

            val value = it.call(config)

            when (it.returnType) {
                Boolean::class.createType(), Int::class.createType(), String::class.createType(), Double::class.createType(),
                Boolean::class.createType().withNullability(true), String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true), Double::class.createType().withNullability(true) -> {
                    configJson.put(resolvedKey, value)
                }

                else -> {
                    if (it.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {

                        val type = it.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {
                            val elementClass = type.actualTypeArguments.first() as Class<*>

                            if (elementClass.isAssignableFrom(String::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else if (elementClass.isAssignableFrom(Int::class.java)) {
                                configJson.put(resolvedKey, value)
                            } else {
                                configJson.put(resolvedKey, value as List<*>)
                            }
                        }
                    } else {
                        configJson.put(
                            resolvedKey,
                            if (value == null) JSONObject.NULL
                            else toJson(value, it.returnType.jvmErasure)
                        )
                    }
                }
            }
        }

        val metadata = Bundle()

        metadata.putString("requestConfig", configJson.toString())

        // Callback and action keep the connection's defaults
        connection.installApplications(
            data.toList(),
            metadata = metadata,
        )
    }

    /**
     * Unlike checkConnected, this reads the state without logging.
     */
    override fun isConnected(): Boolean = connection.isConnected()

    override fun performAction(
        packageName: String,
        actionType: String,
        metadata: Bundle, callback: IResponseCallback<PerformActionResponse, Error, Progress>
    ) {
        // Forwarded unchanged; the callback comes last in both signatures.
        connection.performAction(packageName, actionType, metadata, callback)
    }

    /**
     * Returns null when not connected or when the connection gives no reply. Otherwise it returns
     * a Version or throws, either an IgniteServiceSdkException carrying the service's error or a
     * JSONException when the payload cannot be read.
     */
    override fun version(): Version? {
        if (!checkConnected()) {
            return null
        }
        // A null reply is treated the same as being disconnected.
        val json = connection.version() ?: return null
        // Data wraps the reply; its jsonData string is parsed twice below, once as Version and,
        // failing that, as Error.
        val data = Data.fromJson(json)
        // Any exception in this block falls through to the Error reading: bad JSON, a missing or
        // mistyped required key, a failed cast, or a failing constructor.
        try {
            val jsonObject = JSONObject(data.jsonData)
            // declaredMemberProperties leaves out inherited properties, so only Version's own ones
            // can fill constructor parameters.
            val properties = Version::class.declaredMemberProperties
            // Pairs each primary constructor parameter with the property of the same name. A
            // parameter with no such property gets a null argument, which the constructor call
            // must accept.
            val arguments = Version::class.primaryConstructor?.parameters?.map { parameter ->
                val property = properties.firstOrNull { it.name == parameter.name }
                if (property == null) {
                    null
                } else {
                    // Key is chosen as in install: the JsonName annotation on the backing field,
                    // else the property name.
                    val key =
                        property.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                            ?: property.name
                    when (property.returnType) {
                        // The non-null getters throw JSONException when the key is missing or
                        // cannot be coerced, which sends control to the Error path.
                        Boolean::class.createType() -> jsonObject.getBoolean(key)
                        Int::class.createType() -> jsonObject.getInt(key)
                        String::class.createType() -> jsonObject.getString(key)
                        Double::class.createType() -> jsonObject.getDouble(key)
                        // Nullable simple types are read through the OrNull helpers from
                        // ignite.client instead of the throwing getters.
                        String::class.createType().withNullability(true) -> jsonObject.getStringOrNull(key)
                        Int::class.createType().withNullability(true) -> jsonObject.getIntOrNull(key)
                        Double::class.createType().withNullability(true) -> jsonObject.getDoubleOrNull(key)
                        Boolean::class.createType().withNullability(true) -> jsonObject.getBooleanOrNull(key)
                        else -> {
                            // Same List test as in install: the erased class must be List or one
                            // of its supertypes.
                            if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                                val genericType = property.javaGetter?.genericReturnType
                                if (genericType is ParameterizedType) {
                                    val elementClass = genericType.actualTypeArguments.first() as Class<*>
                                    if (elementClass.isAssignableFrom(String::class.java)) {
                                        jsonObject.optStringArray(key)
                                    } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                                        jsonObject.optIntList(key)
                                    } else {
                                        // Every array item must be a JSON object, since
                                        // getJSONObject throws otherwise. Each item is
                                        // re-serialized and passed to fromJson with the element
                                        // class.
                                        val list = ArrayList<Any?>()
                                        val array = jsonObject.optJSONArray(key)
                                        if (array != null) {
                                            for (i in 0 until array.length()) {
                                                list.add(fromJson(array.getJSONObject(i).toString(), elementClass.kotlin))
                                            }
                                            list
                                        } else {
                                            null
                                        }
                                    }
                                } else {
                                    null
                                }
                            } else if (!jsonObject.isNull(key)) {
                                fromJson(jsonObject.getJSONObject(key).toString(), property.returnType.jvmErasure)
                            } else {
                                null
                            }
                        }
                    }
                }
            }?.toTypedArray()
            // Missing arguments default to an empty array. A class without a primary constructor
            // throws here, and the catch below swallows that too.
            return Version::class.primaryConstructor?.call(*(arguments ?: arrayOf()))
                ?: throw JSONException("Unable to parse json")
        } catch (e: Exception) {
            // Not a version payload; it is read as an error below
        }

        // Parsed again outside the try, so a payload that is not valid JSON throws JSONException
        // to the caller here.
        val jsonObject = JSONObject(data.jsonData)
        // Error is read by the same parameter-to-property matching and type rules used for Version
        // above.
        val properties = Error::class.declaredMemberProperties
        val arguments = Error::class.primaryConstructor?.parameters?.map { parameter ->
            val property = properties.firstOrNull { it.name == parameter.name }
            if (property == null) {
                null
            } else {
                val key =
                    property.javaField?.annotations?.filterIsInstance<JsonName>()?.firstOrNull()?.value
                        ?: property.name
                when (property.returnType) {
                    Boolean::class.createType() -> jsonObject.getBoolean(key)
                    Int::class.createType() -> jsonObject.getInt(key)
                    String::class.createType() -> jsonObject.getString(key)
                    Double::class.createType() -> jsonObject.getDouble(key)
                    String::class.createType().withNullability(true) -> jsonObject.getStringOrNull(key)
                    Int::class.createType().withNullability(true) -> jsonObject.getIntOrNull(key)
                    Double::class.createType().withNullability(true) -> jsonObject.getDoubleOrNull(key)
                    Boolean::class.createType().withNullability(true) -> jsonObject.getBooleanOrNull(key)
                    else -> {
                        if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                            val genericType = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                val elementClass = genericType.actualTypeArguments.first() as Class<*>
                                if (elementClass.isAssignableFrom(String::class.java)) {
                                    jsonObject.optStringArray(key)
                                } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                                    jsonObject.optIntList(key)
                                } else {
                                    val list = ArrayList<Any?>()
                                    val array = jsonObject.optJSONArray(key)
                                    if (array != null) {
                                        for (i in 0 until array.length()) {
                                            list.add(fromJson(array.getJSONObject(i).toString(), elementClass.kotlin))
                                        }
                                        list
                                    } else {
                                        null
                                    }
                                }
                            } else {
                                null
                            }
                        } else if (!jsonObject.isNull(key)) {
                            fromJson(jsonObject.getJSONObject(key).toString(), property.returnType.jvmErasure)
                        } else {
                            null
                        }
                    }
                }
            }
        }?.toTypedArray()
        // Error's constructor is called with the collected arguments; a null result from a missing
        // constructor becomes a JSONException.
        val error = Error::class.primaryConstructor?.call(*(arguments ?: arrayOf()))
            ?: throw JSONException("Unable to parse json")
        // Reached only when Version could not be built, so this path always throws. For example,
        // code 3 with message "timeout" gives the text "3 - timeout".
        throw IgniteServiceSdkException("${error.code} - ${error.message}")
    }
}
