/*
 * Serializable journey: id, created and updated epoch-millisecond times, game state.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class JourneySession(
    val id: String,
    val createdAtEpochMs: Long,
    val updatedAtEpochMs: Long,
    val state: GameState,
)
