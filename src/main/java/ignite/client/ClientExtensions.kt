/*
 * Provides helpers for the Ignite client: running work on the Android main thread, calling service
 * commands while turning known failures into a default value, and reading optional values from
 * org.json objects. It also maps JSON to objects and back using Kotlin reflection. fromJson builds
 * an instance by feeding JSON values to the primary constructor. It uses the nullable getters for
 * nullable scalars and recurses into nested objects and lists of objects. toJson walks the
 * properties the other way, and the two share the same JsonName key lookup.
 */
package ignite.client

import android.os.BadParcelableException
import android.os.Handler
import android.os.Looper
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.util.Log
import com.digitalturbine.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import ignite.connection.ConnectionObserver
import ignite.json.JsonName
import logging.Logger
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs the action at once when the caller is already on the main looper, so it finishes before
 * this returns. From any other thread it is only queued and runs later.
 */
fun runOnMainThread(action: () -> Unit) {
    when (Looper.myLooper() == Looper.getMainLooper()) {
        true -> action.invoke()
        else -> postOnMainThread(action)
    }
}

/**
 * Always enqueues on the main looper, even from the main thread, so the action runs after the
 * current message finishes; a new Handler is created per call.
 */
fun postOnMainThread(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}

// Runs [command] and falls back to [default] when it returns null or throws a recoverable service error.
fun <R> ConnectionObserver.runSafely(
    default: R,
    logger: Logger?,
    command: () -> R
): R {
    // Starting from the default means that a swallowed exception also returns the default.
    var result = default
    try {
        result = command.invoke() ?: default
    } catch (t: Throwable) {
        // Only the listed exception types are logged and swallowed; every other Throwable
        // propagates unchanged.
        when (t) {
            is BadParcelableException,
            is RemoteException,
            is IllegalArgumentException,
            is NullPointerException,
            is IllegalStateException,
            is NetworkOnMainThreadException,
            is SecurityException,
            is UnsupportedOperationException -> when (t is IgniteServiceSdkException) {
                // An IgniteServiceSdkException that matches one of the listed types is still
                // rethrown rather than swallowed.
                true -> throw t
                else -> if (logger == null) {
                    // With no logger supplied, the error goes to the Android log under a fixed
                    // tag.
                    Log.e("[Ignite Services SDK]", "logger exception", t)
                } else {
                    logger.error(t)
                }
            }
            else -> throw t
        }
    }
    return result
}

/**
 * isNull is true both for a missing key and for JSON null, so either gives null; a present value
 * of an unconvertible type can still throw JSONException.
 */
fun JSONObject.getBooleanOrNull(key: String) = if (this.isNull(key)) null else this.getBoolean(key)

fun JSONObject.getIntOrNull(key: String) = if (this.isNull(key)) null else this.getInt(key)

fun JSONObject.getDoubleOrNull(key: String) = if (this.isNull(key)) null else this.getDouble(key)

fun JSONObject.getStringOrNull(key: String) = if (this.isNull(key)) null else this.getString(key)

fun JSONObject.optStringList(key: String) =
    if (this.isNull(key)) null else this.getJSONArray(key).toStringList()

fun JSONObject.optStringArray(key: String) =
    if (this.isNull(key)) null else this.getJSONArray(key).toStringList()

fun JSONObject.optIntList(key: String) =
    if (this.isNull(key)) null else this.getJSONArray(key).let { array -> List(array.length()) { array.getInt(it) } }

fun JSONArray.toStringList(): List<String> {
    val result = mutableListOf<String>()
    for (i in 0 until length()) {
        result.add(getString(i))
    }
    return result
}

// Builds an instance of [clazz] by passing the JSON values, matched by property name or [JsonName],
// to its primary constructor.
fun <V : Any> fromJson(json: String, clazz: KClass<V>): V? {
    // Malformed JSON text makes this constructor throw JSONException, which propagates to the
    // caller.
    val jsonObject = JSONObject(json)

    val members = clazz.declaredMemberProperties
    val constructor = clazz.primaryConstructor

    // Constructor parameters are mapped in declaration order, and each must match exactly one
    // declared property by name; single throws if a parameter has no matching property.
    val params = constructor?.parameters?.map {
        val member =
            members.single { member -> member.name == it.name }

        // JsonName is read from the backing field's annotations, so it only applies when placed on
        // the field. For example, a packageName property whose field is annotated JsonName("pkg")
        // is read from key "pkg".
        val key =
            member.javaField?.annotations?.firstOrNull { annotation -> annotation is JsonName }
                .let { annotation -> (annotation as? JsonName)?.value }
                ?: member.name

        // Branches are tried in order, and any type not matched falls to the last branch. That
        // branch recursively parses a nested object using the property's erased class, or yields
        // null when the key is missing or null.
        when {
            // Non-null scalars use the get* methods, which throw JSONException when the key is
            // missing or null; the nullable variants below return null instead.
            member.returnType == Boolean::class.createType() -> jsonObject.getBoolean(
                key
            )
            member.returnType == Int::class.createType() -> jsonObject.getInt(key)
            member.returnType == String::class.createType() -> jsonObject.getString(key)
            member.returnType == Double::class.createType() -> jsonObject.getDouble(key)
            member.returnType == String::class.createType().withNullability(true) -> jsonObject.getStringOrNull(
                key
            )
            member.returnType == Int::class.createType().withNullability(true) -> jsonObject.getIntOrNull(
                key
            )
            member.returnType == Double::class.createType().withNullability(true) -> jsonObject.getDoubleOrNull(
                key
            )
            member.returnType == Boolean::class.createType().withNullability(true) -> jsonObject.getBooleanOrNull(
                key
            )
            // This checks that the property's erased class is a supertype of java.util.List, so
            // List and MutableList properties land here; the element class is taken from the
            // getter's first generic type argument.
            member.returnType.jvmErasure.java.isAssignableFrom(MutableList::class.java) -> {
                val parameterizedType = member.javaGetter?.genericReturnType as? ParameterizedType
                parameterizedType?.actualTypeArguments?.run {
                    val classType = this.first() as Class<*>
                    when {
                        classType.isAssignableFrom(String::class.java) -> jsonObject.optStringArray(
                            key
                        )
                        classType.isAssignableFrom(Int::class.javaObjectType) -> jsonObject.optIntList(
                            key
                        )
                        else -> {
                            // Any other element class is parsed recursively, one object per array
                            // entry. A missing key gives null, while an empty array gives an empty
                            // list.
                            val list = mutableListOf<Any?>()
                            val jsonArray = jsonObject.optJSONArray(key)
                            jsonArray?.let { array ->
                                if (array.length() > 0) {
                                    for (i in 0 until array.length()) {
                                        list.add(
                                            fromJson(
                                                array.getJSONObject(i).toString(),
                                                classType.kotlin
                                            )
                                        )
                                    }
                                }
                                list
                            }
                        }
                    }
                }
            }
            else -> if (!jsonObject.isNull(key)) fromJson(
                jsonObject.getJSONObject(key).toString(),
                member.returnType.jvmErasure
            ) else null
        }
    }?.toTypedArray()

    // Returns null when the class has no primary constructor; otherwise the collected values are
    // passed positionally.
    return constructor?.call(*(params ?: emptyArray()))
}

// Writes the member properties of [obj] into a JSON object, keyed by property name or [JsonName].
fun <V : Any> toJson(obj: V, clazz: KClass<*>): JSONObject {
    val jsonObject = JSONObject()
    // memberProperties includes inherited properties, unlike the declaredMemberProperties that
    // fromJson reads.
    val members = clazz.memberProperties
    for (member in members) {
        val v = member.call(obj)
        val key =
            member.javaField?.annotations?.firstOrNull { annotation -> annotation is JsonName }
                .let { annotation -> (annotation as? JsonName)?.value }
                ?: member.name
        // A null nested object is written explicitly as JSONObject.NULL; non-null ones are
        // serialized recursively with the property's erased class.
        when {
            // JSONObject.put with a null value removes the key, so null scalars are left out
            // rather than written as JSON null. The nullable readers in fromJson treat a missing
            // key as null, so these values still read back.
            member.returnType == Boolean::class.createType().withNullability(true) ||
                    member.returnType == Int::class.createType().withNullability(true) ||
                    member.returnType == String::class.createType().withNullability(true) ||
                    member.returnType == Double::class.createType().withNullability(true) ||
                    member.returnType == Boolean::class.createType() ||
                    member.returnType == Int::class.createType() ||
                    member.returnType == String::class.createType() ||
                    member.returnType == Double::class.createType() -> jsonObject.put(
                key,
                v
            )
            // Lists are detected the same way as in fromJson, and a null list is omitted for the
            // same reason. Object elements are serialized recursively, while null items stay null
            // entries in the array.
            member.returnType.jvmErasure.java.isAssignableFrom(MutableList::class.java) -> {
                val parameterizedType = member.javaGetter?.genericReturnType as? ParameterizedType
                parameterizedType?.actualTypeArguments?.run {
                    val classType = this.first() as Class<*>
                    when {
                        classType.isAssignableFrom(String::class.java) -> jsonObject.put(key, (v as List<*>?)?.let { JSONArray(it) })
                        classType.isAssignableFrom(Int::class.javaObjectType) -> jsonObject.put(key, (v as List<*>?)?.let { JSONArray(it) })
                        else -> jsonObject.put(key, (v as List<*>?)?.let { list ->
                            JSONArray(list.map { item -> item?.let { toJson(it, classType.kotlin) } })
                        })
                    }
                }
            }
            else -> jsonObject.put(
                key,
                (if (v == null) JSONObject.NULL else toJson(
                    v,
                    member.returnType.jvmErasure
                ))
            )
        }
    }

    return jsonObject
}
