/*
 * Rewrites stored data when enabled and non-blank settings exist. It first reads the entries it
 * keeps, then clears storage. It writes back the settings with each service's data processors
 * capped, followed by the other kept values. Entries it never reads, such as the cache or session
 * buffer, are lost in the clear.
 */
package storage

import com.usercentrics.sdk.services.deviceStorage.models.StorageService
import com.usercentrics.sdk.services.deviceStorage.models.StorageSettings
import jsoncodec.JsonCodec
import jsoncodec.defaultJsonCodec
import limits.ServiceLimit
import persistence.StorageHolder
import persistence.StorageKeys

internal class StorageSettingsSaver(
    storageHolder: StorageHolder,
    private val json: JsonCodec,
    private val enabled: Boolean
) : StorageSaver(
    3,
    storageHolder,
    json
) {

    /**
     * These are the key names used when reading. The writes use the StorageKeys names instead.
     */
    enum class StorageKey(val value: String) {
        STORAGE_VERSION("storage_version"),
        CACHE_KEY("cache"),
        CCPA_TIMESTAMP("ccpa_timestamp_millis"),
        CONSENTS_BUFFER("consents_buffer"),
        SESSION_TIMESTAMP("session_timestamp"),
        SETTINGS("settings"),
        TCF("tcf"),
        SESSION_BUFFER("session_buffer")
    }

    override fun save() {
        if (!enabled) return
        val settingsJson = storageHolder.storage.getString(StorageKey.SETTINGS.value, null)
        if (settingsJson.isNullOrBlank()) return

        // A value of -1 marks a missing version, so the version is rewritten only when one was
        // stored.
        val storageVersion = storageHolder.storage.getInt(StorageKey.STORAGE_VERSION.value, -1)
        val ccpaTimestamp = storageHolder.storage.getString(StorageKey.CCPA_TIMESTAMP.value, null)
        val consentsBuffer = storageHolder.storage.getString(StorageKey.CONSENTS_BUFFER.value, null)
        val sessionTimestamp = storageHolder.storage.getString(StorageKey.SESSION_TIMESTAMP.value, null)
        val tcf = storageHolder.storage.getString(StorageKey.TCF.value, null)

        // Every value restored below has to be read before this clear runs.
        storageHolder.storage.clear()
        val settings = parseSettings(settingsJson)
        val limitedSettings = settings.limitServices()
        storageHolder.storage.putString(StorageKeys.settings.value, defaultJsonCodec.encode(StorageSettings.serializer(), limitedSettings))
        if (storageVersion != -1) storageHolder.storage.putInt(StorageKeys.storageVersion.value, storageVersion)
        if (ccpaTimestamp != null) storageHolder.storage.putString(StorageKeys.ccpaTimestamp.value, ccpaTimestamp)
        if (consentsBuffer != null) storageHolder.storage.putString(StorageKeys.consentsBuffer.value, consentsBuffer)
        if (sessionTimestamp != null) storageHolder.storage.putString(StorageKeys.sessionTimestamp.value, sessionTimestamp)
        if (tcf != null) storageHolder.storage.putString(StorageKeys.tcf.value, tcf)
    }

    /**
     * Services that have more data processors than ServiceLimit.maxServiceCount() keep only the
     * first that many. For example, with a limit of 3, five processors become the first three and
     * two stay as they are. The services list itself is never shortened.
     */
    private fun StorageSettings.limitServices(): StorageSettings {
        val updatedServices: List<StorageService> = services.map { service ->
            if (service.dataProcessors.size > ServiceLimit.maxServiceCount()) {
                service.copy(dataProcessors = service.dataProcessors.take(ServiceLimit.maxServiceCount()))
            } else service
        }
        return copy(services = updatedServices)
    }
}
