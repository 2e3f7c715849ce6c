/*
 * Serializable set of journey sessions that records which session is active, with a schema version
 * defaulting to 1.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class JourneyCollection(
    val schemaVersion: Int = 1,
    val activeSessionId: String,
    val sessions: List<JourneySession>,
) {
    /**
     * Recomputed on each read by scanning sessions, and throws NoSuchElementException when no
     * session's id equals activeSessionId.
     */
    val activeSession: JourneySession
        get() = sessions.first { it.id == activeSessionId }
}
