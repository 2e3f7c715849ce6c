package ru.jalvitec.megapolis

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Stores every saved journey as one JSON collection. Nothing stored is a rejection too, so that
 * the repository falls back to the legacy snapshot.
 */
class JourneyCollectionCodec {
    fun encode(collection: JourneyCollection): String =
        Json.encodeToString(JourneyCollection.serializer(), collection)

    fun decode(text: String?): CollectionResult {
        if (text == null) return CollectionResult.Rejected("Сохранённых поездок нет.")
        val collection = try {
            Json.decodeFromString(JourneyCollection.serializer(), text)
        } catch (e: SerializationException) {
            return CollectionResult.Rejected("Список поездок не читается: ${e.message}")
        } catch (e: IllegalArgumentException) {
            return CollectionResult.Rejected("Список поездок не читается: ${e.message}")
        }
        if (collection.schemaVersion != SCHEMA_VERSION) {
            return CollectionResult.Rejected("Неподдерживаемая schemaVersion: ${collection.schemaVersion}")
        }
        return CollectionResult.Restored(collection)
    }

    private companion object {
        const val SCHEMA_VERSION = 1
    }
}
