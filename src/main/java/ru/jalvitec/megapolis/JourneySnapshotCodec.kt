/*
 * Wraps a GameState in a JourneySnapshot with a schema version and save time, and turns it into
 * JSON and back. decode sorts its input into Empty for null text, Rejected for JSON that fails to
 * parse or carries another version, or Restored. With the default Json configuration, unknown keys
 * also end up as Rejected.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Stores one journey as JSON. Fields absent from older data take GameState's defaults.
 */
class JourneySnapshotCodec {
    fun encode(state: GameState, savedAtEpochMs: Long): String =
        Json.encodeToString(JourneySnapshot.serializer(), JourneySnapshot(SCHEMA_VERSION, savedAtEpochMs, state))

    fun decode(text: String?): SnapshotResult {
        if (text == null) return SnapshotResult.Empty
        val snapshot = try {
            Json.decodeFromString(JourneySnapshot.serializer(), text)
        } catch (e: SerializationException) {
            return SnapshotResult.Rejected("Сохранение не читается: ${e.message}")
        } catch (e: IllegalArgumentException) {
            return SnapshotResult.Rejected("Сохранение не читается: ${e.message}")
        }
        // Any other version number, older or newer, is refused rather than migrated, even when the
        // JSON itself parsed.
        if (snapshot.schemaVersion != SCHEMA_VERSION) {
            return SnapshotResult.Rejected("Неподдерживаемая schemaVersion: ${snapshot.schemaVersion}")
        }
        return SnapshotResult.Restored(snapshot)
    }

    private companion object {
        const val SCHEMA_VERSION = 1
    }
}
