/*
 * Serializable content pack holding a schema version, a content version label and a station list.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class StationContentPack(
    val schemaVersion: Int,
    val contentVersion: String,
    val stations: List<StationContent>,
)
