/*
 * Serializable record of a prompt tied to one route and station name.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class GodSituation(
    val routeId: String,
    val stationName: String,
    val prompt: String,
)
