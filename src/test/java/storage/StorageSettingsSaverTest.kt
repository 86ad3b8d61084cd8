/*
 * Runs StorageSettingsSaver on Robolectric's SharedPreferences named "consent", seeded with
 * settings JSON for two services. The first service has too many data processors and the second
 * has fewer than the limit. After save, the stored settings must hold the first service cut to
 * ServiceLimit.maxServiceCount() processors and the second unchanged. Only the keys the saver
 * handles remain, each with the value and type it was stored with. A disabled saver, or a blank
 * settings string, must leave every key as it was.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import com.usercentrics.sdk.services.deviceStorage.models.StorageService
import com.usercentrics.sdk.services.deviceStorage.models.StorageSettings
import jsoncodec.defaultJsonCodec
import limits.ServiceLimit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.StorageHolder

@RunWith(RobolectricTestRunner::class)
class StorageSettingsSaverTest {

    private val preferences: SharedPreferences =
        RuntimeEnvironment.getApplication().getSharedPreferences("consent", Context.MODE_PRIVATE)
    private val max = ServiceLimit.maxServiceCount()
    /**
     * long has max + 2 processors and short has max - 1, so if max is 5, long holds p1 to p7 and
     * short holds q1 to q4.
     */
    private val long = StorageService((1..max + 2).map { "p$it" })
    private val short = StorageService((1 until max).map { "q$it" })
    private val settingsJson = defaultJsonCodec.encode(StorageSettings.serializer(), StorageSettings(listOf(long, short)))

    private fun saver(enabled: Boolean) = StorageSettingsSaver(StorageHolder(preferences), defaultJsonCodec, enabled)

    @Test
    fun saveLimitsProcessorsPerServiceAndKeepsTheValuesItRead() {
        preferences.edit().putString("settings", settingsJson).putInt("storage_version", 2)
            .putString("ccpa_timestamp_millis", "1700").putString("consents_buffer", "[]")
            .putString("session_timestamp", "1800").putString("tcf", "{}")
            .putString("cache", "x").putString("session_buffer", "y").commit()

        saver(true).save()

        val settings = defaultJsonCodec.decode(StorageSettings.serializer(), preferences.getString("settings", null)!!)
        // take(max) keeps the first processors in order, so with max 5 long becomes p1 to p5,
        // while short is already within the limit and stays unchanged.
        assertEquals(listOf(StorageService(long.dataProcessors.take(max)), short), settings.services)
        // "cache" and "session_buffer" are gone, while the other keys keep their values and types,
        // such as storage_version staying the Int 2.
        assertEquals(
            mapOf("settings" to preferences.getString("settings", null), "storage_version" to 2,
                "ccpa_timestamp_millis" to "1700", "consents_buffer" to "[]", "session_timestamp" to "1800", "tcf" to "{}"),
            preferences.all
        )
    }

    @Test
    fun valuesThatWereNotStoredAreNotWrittenBack() {
        preferences.edit().putString("settings", settingsJson).putString("cache", "x").commit()
        saver(true).save()
        // Keys that were not stored before save stay absent, so only "settings" remains and
        // "cache" is still removed.
        assertEquals(setOf("settings"), preferences.all.keys)
    }

    @Test
    fun disabledOrWithoutSettingsLeavesStorageUntouched() {
        preferences.edit().putString("settings", settingsJson).putString("cache", "x").commit()
        saver(false).save()
        // With enabled false nothing is rewritten or removed, so "cache" stays.
        assertEquals(mapOf("settings" to settingsJson, "cache" to "x"), preferences.all)

        // A settings value of one space counts as no settings, so even an enabled saver changes
        // nothing.
        preferences.edit().putString("settings", " ").commit()
        saver(true).save()
        assertEquals(mapOf("settings" to " ", "cache" to "x"), preferences.all)
    }
}
