/*
 * Value of three strings that kotlinx.serialization encodes and decodes under the same property
 * names.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class StationChoice(val id: String, val label: String, val probe: String)
