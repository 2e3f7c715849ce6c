/*
 * Keeps a collection of journey sessions, each holding a GameState, in private SharedPreferences
 * through JourneyCollectionCodec. loadSessions decodes the stored collection; if that fails, it
 * moves the legacy single snapshot (or a default GameState) into a one-session collection, saves
 * it and removes the snapshot key. Each method that changes the collection returns an updated copy
 * and saves it at once, so callers must keep using the returned value. load, save and clear work
 * only on the legacy snapshot key.
 */
package ru.jalvitec.megapolis

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class JourneyRepository(context: Context) {
    private val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    private val snapshotCodec = JourneySnapshotCodec()
    private val collectionCodec = JourneyCollectionCodec()

    fun loadSessions(now: Long = System.currentTimeMillis()): JourneyCollection =
        when (val result = collectionCodec.decode(preferences.getString(KEY_COLLECTION, null))) {
            is CollectionResult.Restored -> result.collection
            else -> {
                // Migrates the legacy single snapshot into a one-session collection.
                val legacy = load()
                // If the snapshot was not restored, the session starts from a default GameState
                // and is created at now; a snapshot saved at 1000 gives the id "journey_1000".
                val state = (legacy as? SnapshotResult.Restored)?.snapshot?.state ?: GameState()
                val createdAt = (legacy as? SnapshotResult.Restored)?.snapshot?.savedAtEpochMs ?: now
                val id = "journey_$createdAt"
                JourneyCollection(
                    activeSessionId = id,
                    sessions = listOf(JourneySession(id, createdAt, now, state)),
                ).also { saveSessions(it); preferences.edit { remove(KEY_SNAPSHOT) } }
            }
        }

    /**
     * Only the session whose id matches activeSessionId gets the new state and time; if none
     * matches, the sessions are saved with unchanged content.
     */
    fun saveActive(collection: JourneyCollection, state: GameState, now: Long = System.currentTimeMillis()): JourneyCollection {
        val updated = collection.copy(
            sessions = collection.sessions.map { session ->
                if (session.id == collection.activeSessionId) session.copy(updatedAtEpochMs = now, state = state) else session
            },
        )
        saveSessions(updated)
        return updated
    }

    fun createSession(collection: JourneyCollection, now: Long = System.currentTimeMillis()): JourneyCollection {
        // Tries "journey_<now>", then "_1", "_2" and so on until one is unused; at now=500 with
        // "journey_500" taken, the id is "journey_500_1".
        val id = generateSequence(0) { it + 1 }
            .map { index -> "journey_$now${if (index == 0) "" else "_$index"}" }
            .first { candidate -> collection.sessions.none { it.id == candidate } }
        val updated = collection.copy(
            activeSessionId = id,
            sessions = collection.sessions + JourneySession(id, now, now, GameState()),
        )
        saveSessions(updated)
        return updated
    }

    fun selectSession(collection: JourneyCollection, id: String): JourneyCollection {
        // An unknown id throws IllegalArgumentException before anything is saved.
        require(collection.sessions.any { it.id == id })
        return collection.copy(activeSessionId = id).also(::saveSessions)
    }

    fun deleteSession(collection: JourneyCollection, id: String, now: Long = System.currentTimeMillis()): JourneyCollection {
        require(collection.sessions.any { it.id == id })
        val remaining = collection.sessions.filterNot { it.id == id }
        // Deleting the only session puts a fresh default session in its place, so the collection
        // is never empty.
        val updated = if (remaining.isEmpty()) {
            val next = JourneySession("journey_$now", now, now, GameState())
            JourneyCollection(activeSessionId = next.id, sessions = listOf(next))
        } else {
            // If the active session was deleted, the remaining session with the latest
            // updatedAtEpochMs becomes active.
            val active = if (collection.activeSessionId == id) remaining.maxBy { it.updatedAtEpochMs }.id else collection.activeSessionId
            JourneyCollection(activeSessionId = active, sessions = remaining)
        }
        saveSessions(updated)
        return updated
    }

    private fun saveSessions(collection: JourneyCollection) {
        preferences.edit { putString(KEY_COLLECTION, collectionCodec.encode(collection)) }
    }

    /**
     * Reads the legacy snapshot that loadSessions migrates when no collection can be decoded.
     */
    fun load(): SnapshotResult = snapshotCodec.decode(preferences.getString(KEY_SNAPSHOT, null))

    fun save(state: GameState) {
        val encoded = snapshotCodec.encode(state, System.currentTimeMillis())
        preferences.edit { putString(KEY_SNAPSHOT, encoded) }
    }

    fun clear() {
        preferences.edit { remove(KEY_SNAPSHOT) }
    }

    companion object {
        private const val FILE_NAME = "journey_private_v1"
        private const val KEY_COLLECTION = "journey_collection_v1"
        private const val KEY_SNAPSHOT = "active_journey"
    }
}
