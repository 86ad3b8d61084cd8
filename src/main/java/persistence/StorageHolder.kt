/*
 * Wraps SharedPreferences in a small typed key-value API. Every write uses apply, so a read right
 * after sees the new value in memory, while the disk write may still be pending.
 */
package persistence

import android.content.SharedPreferences

/**
 * Holds the key-value storage, kept in SharedPreferences.
 */
class StorageHolder(preferences: SharedPreferences) {
    val storage = KeyValueStorage(preferences)
}

class KeyValueStorage(private val preferences: SharedPreferences) {
    fun getString(key: String, default: String?): String? = preferences.getString(key, default)
    fun getInt(key: String, default: Int): Int = preferences.getInt(key, default)
    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
    fun clear() = preferences.edit().clear().apply()
}
