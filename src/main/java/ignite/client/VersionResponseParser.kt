/*
 * Turns a version response string from the Ignite service into a ConnectionResult of SDK managers.
 * The inner JSON is read into an AIDLVersion by reflection over that class's primary constructor,
 * and its features are mapped to builders by type name. The api and connect inputs are then packed
 * into SdkComponents, from which one logger and one connection manager are built and handed to
 * every later manager. The managers must be created in this order, because each takes the logger
 * and connection manager built before it; major and minor from the response choose the install and
 * action manager setups.
 */
package ignite.client

import android.content.Context
import com.digitalturbine.ignite.cl.aidl.internal.models.AIDLVersion
import com.digitalturbine.ignite.cl.aidl.internal.models.Data
import ignite.action.ActionManagerConfig
import ignite.apps.AppManagerConfig
import ignite.details.AppDetailsManagerConfig
import ignite.applist.AppListManagerConfig
import connection.DefaultConnectionManager
import ignite.connection.ConnectionManager.ConnectCallback
import feature.AutoDownloadSubsidizedUpdateFeatureBuilder
import feature.CacheFeatureBuilder
import feature.ClientFeatureBuilder
import feature.Feature
import feature.FeatureType
import feature.NetworkFeatureBuilder
import feature.RankFeatureBuilder
import feature.ThemeFeatureBuilder
import feature.TrackingFeatureBuilder
import feature.UnknownFeatureBuilder
import feature.ViewFeatureBuilder
import ignite.service.IgniteServiceApi
import ignite.install.InstallManager
import ignite.install.InstallManagerConfig
import ignite.install.InstallManagerImpl
import ignite.inventory.InventoryManagerConfig
import ignite.json.JsonName
import logging.ApiLogger
import org.json.JSONException
import org.json.JSONObject
import params.ActionManagerParams
import params.AppDetailsManagerParams
import params.AppListManagerParams
import params.AppManagerParams
import params.ConnectionParams
import params.InstallManagerParams
import params.InventoryManagerParams
import params.LoggerParams
import params.TaskManagerParams
import sdk.ConnectionResult
import sdk.ConnectionResult.SdkComponents
import ignite.task.TaskManagerConfig
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

@Suppress("LongMethod", "CognitiveComplexMethod")
class VersionResponseParser {
    /**
     * Throws JSONException when a required key is missing or has the wrong type, or when
     * AIDLVersion has no primary constructor, so no SdkComponents or managers are built from a bad
     * response.
     */
    fun buildSdk(
        api: IgniteServiceApi,
        versionResponseString: String,
        context: Context,
        connectCallback: ConnectCallback,
        partnerId: String?,
        clientSecret: String
    ): ConnectionResult {
        // The response decodes to Data, whose jsonData is itself JSON text. That text is parsed a
        // second time here, so that keys can be read one by one.
        val data = Data.fromJson(versionResponseString).jsonData
        val jsonData = JSONObject(data)
        // Constructor arguments are matched to member properties by name. A constructor parameter
        // with no property of the same name is passed null.
        val versionProperties = AIDLVersion::class.memberProperties
        val constructor = AIDLVersion::class.primaryConstructor
        val parameters = constructor?.parameters
        // Reads each constructor argument from the JSON key named by @JsonName or by the property itself
        val fieldParams = if (constructor != null && parameters != null) {
            parameters.map { parameter ->
                val property = versionProperties.firstOrNull { p -> p.name == parameter.name }
                if (property != null) {
                    // A field annotated @JsonName("x") is read from key "x". Without the
                    // annotation, a property named minor is read from key "minor".
                    val name = property.javaField?.annotations?.firstNotNullOfOrNull { it as? JsonName }?.value ?: property.name
                    // Types are compared exactly, nullability included. The non-null getters throw
                    // JSONException when the key is absent or has the wrong type. Nullable types
                    // go through the getXOrNull helpers instead.
                    when (property.returnType) {
                        Boolean::class.createType() -> jsonData.getBoolean(name)
                        Int::class.createType() -> jsonData.getInt(name)
                        String::class.createType() -> jsonData.getString(name)
                        Double::class.createType() -> jsonData.getDouble(name)
                        String::class.createType().withNullability(true) -> jsonData.getStringOrNull(name)
                        Int::class.createType().withNullability(true) -> jsonData.getIntOrNull(name)
                        Double::class.createType().withNullability(true) -> jsonData.getDoubleOrNull(name)
                        Boolean::class.createType().withNullability(true) -> jsonData.getBooleanOrNull(name)
                        else -> {
                            // This branch is taken when the property's erased class can hold a
                            // List. The element type comes from the Java getter's generic return
                            // type. Its first type argument is cast to Class<*>.
                            if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                                val genericType = property.javaGetter?.genericReturnType as? ParameterizedType
                                genericType?.actualTypeArguments?.first()
                                    ?.let { classType ->
                                        val listType = classType as Class<*>
                                        when {
                                            // For a List<String> property, a JSON value such as
                                            // "tags": ["a","b"] is read as a string list. Generic
                                            // arguments are boxed, so Int elements are matched
                                            // through javaObjectType, which is Integer.
                                            listType.isAssignableFrom(String::class.java) -> jsonData.optStringArray(name)
                                            listType.isAssignableFrom(Int::class.javaObjectType) -> jsonData.optIntList(name)
                                            else -> {
                                                // Other element types are read as an array of JSON
                                                // objects. Each object is written back to a string
                                                // and parsed by fromJson as the element's Kotlin
                                                // class. A missing array makes optJSONArray return
                                                // null, so the argument is null and not an empty
                                                // list.
                                                val list = mutableListOf<Any?>()
                                                jsonData.optJSONArray(name)?.let { array ->
                                                    for (i in 0 until array.length()) {
                                                        list.add(fromJson(array.getJSONObject(i).toString(), listType.kotlin))
                                                    }
                                                    list
                                                }
                                            }
                                        }
                                    }
                            } else {
                                // isNull is true both for an absent key and for a JSON null, and
                                // either case passes null. Any other value must be a JSON object,
                                // or getJSONObject throws.
                                if (!jsonData.isNull(name)) {
                                    fromJson(
                                        jsonData.getJSONObject(name).toString(),
                                        property.returnType.jvmErasure
                                    )
                                } else {
                                    null
                                }
                            }
                        }
                    }
                } else {
                    null
                }
            }
        } else {
            null
        }?.toTypedArray()
        // The spread array follows constructor parameter order, because it was built by mapping
        // over the parameters. If primaryConstructor is null, fieldParams is null too, and the
        // exception below is thrown.
        val version = AIDLVersion::class.primaryConstructor?.call(*(fieldParams ?: emptyArray()))
            ?: throw JSONException("Unable to parse json")
        // FeatureType.valueOf throws for names it does not know, and such a feature becomes null.
        // mapNotNull then drops it, so an unrecognised type such as "FEATURE_FOO" is skipped. A
        // missing features list leaves featureList null.
        val featureList: List<Feature>? = version.features?.mapNotNull { feature ->
            val typeEnum = try {
                FeatureType.valueOf(feature.type)
            } catch (e: IllegalArgumentException) {
                null
            }
            // Each feature type maps to exactly one builder, which is called with the feature's
            // versionCode and description.
            typeEnum?.let {
                when (it) {
                    FeatureType.FEATURE_UNKNOWN -> UnknownFeatureBuilder
                    FeatureType.FEATURE_TRACKING -> TrackingFeatureBuilder
                    FeatureType.FEATURE_VIEW -> ViewFeatureBuilder
                    FeatureType.FEATURE_CLIENT -> ClientFeatureBuilder
                    FeatureType.FEATURE_THEME -> ThemeFeatureBuilder
                    FeatureType.FEATURE_CACHE -> CacheFeatureBuilder
                    FeatureType.FEATURE_NETWORK -> NetworkFeatureBuilder
                    FeatureType.FEATURE_RANK -> RankFeatureBuilder
                    FeatureType.FEATURE_AUTO_DOWNLOAD_SUBSIDIZED_UPDATE -> AutoDownloadSubsidizedUpdateFeatureBuilder
                }
            }?.invoke(feature.versionCode, feature.description)
        }
        // Every params object gets the same api instance. Only connectParams also carries the
        // context, callback, partner id and client secret needed to connect.
        return SdkComponents().apply {
            major = version.major
            minor = version.minor
            sdkParams = SdkComponents.SdkParams().apply {
                this.api = api
            }
            connectParams = SdkComponents.ConnectParams().apply {
                this.api = api
                this.context = context
                this.connectCallback = connectCallback
                this.partnerId = partnerId
                this.clientSecret = clientSecret
            }
            trackingParams = SdkComponents.TrackingParams().apply {
                this.api = api
            }
            viewParams = SdkComponents.ViewParams().apply {
                this.api = api
            }
            clientParams = SdkComponents.ClientParams().apply {
                this.api = api
            }
            themeParams = SdkComponents.ThemeParams().apply {
                this.api = api
            }
            cacheParams = SdkComponents.CacheParams().apply {
                this.api = api
            }
            networkParams = SdkComponents.NetworkParams().apply {
                this.api = api
            }
            adParams = SdkComponents.AdParams().apply {
                this.api = api
            }
        }.run {
            // This one logger is passed to the connection manager and to every manager below, so
            // they all log through the same api.
            val logger = sdkParams.run {
                LoggerParams(this.api)
                if (minor > 1 && major > 1) {
                    ApiLogger(this.api)
                } else {
                    ApiLogger(this.api)
                }
            }

            // The connection manager is built before the other managers because each of them takes
            // it. It holds context and connectCallback only through WeakReference, so it does not
            // keep them reachable. Either may therefore read as cleared later on.
            val connectionManager = connectParams.run {
                val params = ConnectionParams(
                    logger,
                    this.api,
                    this.context,
                    this.connectCallback,
                    this.partnerId,
                    this.clientSecret
                )
                if (minor > 1 && major > 1) {
                    DefaultConnectionManager(
                        params.logger,
                        params.api,
                        WeakReference(params.context),
                        WeakReference(params.connectCallback),
                        params.partnerId,
                        params.clientSecret
                    )
                } else {
                    DefaultConnectionManager(
                        params.logger,
                        params.api,
                        WeakReference(params.context),
                        WeakReference(params.connectCallback),
                        params.partnerId,
                        params.clientSecret
                    )
                }
            }

            // The trackingParams api is passed with the shared logger and connection manager. The
            // same three-argument pattern repeats for each manager below.
            val taskManager = trackingParams.run {
                TaskManagerParams(logger, this.api, connectionManager)
                if (minor > 1 && major > 1) {
                    TaskManagerConfig(this.api, logger, connectionManager)
                } else {
                    TaskManagerConfig(this.api, logger, connectionManager)
                }
            }

            // viewParams supplies the api for the inventory manager.
            val inventoryManager = viewParams.run {
                InventoryManagerParams(logger, this.api, connectionManager)
                if (minor > 1 && major > 1) {
                    InventoryManagerConfig(this.api, logger, connectionManager)
                } else {
                    InventoryManagerConfig(this.api, logger, connectionManager)
                }
            }

            // clientParams supplies the api for the app manager.
            val appManager = clientParams.run {
                AppManagerParams(logger, this.api, connectionManager)
                if (minor > 1 && major > 1) {
                    AppManagerConfig(this.api, logger, connectionManager)
                } else {
                    AppManagerConfig(this.api, logger, connectionManager)
                }
            }

            // themeParams supplies the api for the app list manager.
            val appListManager = themeParams.run {
                AppListManagerParams(logger, this.api, connectionManager)
                if (minor > 1 && major > 1) {
                    AppListManagerConfig(this.api, logger, connectionManager)
                } else {
                    AppListManagerConfig(this.api, logger, connectionManager)
                }
            }

            val appDetailsManager =
                cacheParams.run {
                    AppDetailsManagerParams(logger, this.api, connectionManager)
                    if (minor > 1 && major > 1) {
                        AppDetailsManagerConfig(this.api, logger, connectionManager)
                    } else {
                        AppDetailsManagerConfig(this.api, logger, connectionManager)
                    }
                }

            // The declared type InstallManager lets either implementation be returned.
            val installManager: InstallManager = networkParams.run {
                InstallManagerParams(logger, this.api, connectionManager)
                if (minor > 1 && major > 1) {
                    // The outer test already requires both values above 1, so for whole numbers
                    // this inner test holds whenever the outer one does. For example, version 2.2
                    // gets InstallManagerImpl, while 3.1 and 1.5 get InstallManagerConfig.
                    if (minor >= 2 && major >= 2) {
                        InstallManagerImpl(this.api, logger, connectionManager)
                    } else {
                        InstallManagerConfig(this.api, logger, connectionManager)
                    }
                } else {
                    InstallManagerConfig(this.api, logger, connectionManager)
                }
            }

            val actionManager = adParams.run {
                ActionManagerParams(logger, this.api, connectionManager)
                // The api and connection manager are passed as null only when both major and minor
                // are below 1, as in version 0.0. Version 0.3 fails the test on minor, so it gets
                // the full set.
                if (minor < 1 && major < 1) {
                    ActionManagerConfig(null, logger, null)
                } else {
                    ActionManagerConfig(this.api, logger, connectionManager)
                }
            }

            // The arguments follow the order of ConnectionResult's constructor, which is also the
            // order in which the managers were built above.
            ConnectionResult(
                logger,
                connectionManager,
                taskManager,
                inventoryManager,
                appManager,
                appListManager,
                appDetailsManager,
                installManager,
                actionManager
            )
        }
    }
}
