package com.usercentrics.sdk.services.deviceStorage.models

import kotlinx.serialization.Serializable

// The stored settings: the services and their data processors.
@Serializable
data class StorageSettings(val services: List<StorageService> = emptyList())

@Serializable
data class StorageService(val dataProcessors: List<String> = emptyList())
