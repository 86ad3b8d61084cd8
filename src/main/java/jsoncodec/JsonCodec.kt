/*
 * Wraps a kotlinx.serialization Json instance: encode and decode pass the given serializer
 * straight to it.
 */
package jsoncodec

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/**
 * Encodes and decodes JSON with a kotlinx.serialization serializer.
 */
class JsonCodec(private val json: Json) {
    fun <T> encode(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)
    fun <T> decode(deserializer: DeserializationStrategy<T>, string: String): T = json.decodeFromString(deserializer, string)
}

/**
 * Uses Json's default configuration.
 */
val defaultJsonCodec = JsonCodec(Json)
