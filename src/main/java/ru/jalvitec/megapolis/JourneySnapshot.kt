/*
 * Bundles a GameState with a schema version and save time in milliseconds, serializable through
 * kotlinx.serialization.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class JourneySnapshot(
    val schemaVersion: Int,
    val savedAtEpochMs: Long,
    val state: GameState
)
