/*
 * Serializable record linking a node id to a name and optional legacy name.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class WorldNameEntry(val nodeId: Int, val name: String, val legacyName: String? = null)
