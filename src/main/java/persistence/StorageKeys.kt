package persistence

/**
 * The keys of the stored values.
 */
enum class StorageKeys(val value: String) {
    settings("settings"),
    storageVersion("storage_version"),
    ccpaTimestamp("ccpa_timestamp_millis"),
    consentsBuffer("consents_buffer"),
    sessionTimestamp("session_timestamp"),
    tcf("tcf")
}
