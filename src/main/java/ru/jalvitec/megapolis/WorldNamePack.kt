/*
 * Serializable list of node name entries with schema and content version fields.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class WorldNamePack(
    val schemaVersion: Int,
    val contentVersion: String,
    val names: List<WorldNameEntry>,
)
