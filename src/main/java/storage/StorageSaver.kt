/*
 * A storage migration step to version: subclasses implement save, and parseSettings decodes a
 * settings JSON string with the given codec.
 */
package storage

import com.usercentrics.sdk.services.deviceStorage.models.StorageSettings
import jsoncodec.JsonCodec
import persistence.StorageHolder

/**
 * A storage migration to the given version.
 */
internal abstract class StorageSaver(
    val version: Int,
    val storageHolder: StorageHolder,
    private val json: JsonCodec
) {
    abstract fun save()

    fun parseSettings(json: String): StorageSettings = this.json.decode(StorageSettings.serializer(), json)
}
