/*
 * Serializable record linking a route and station to a GodResponse, with free-text position and
 * consequence.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class GodPositionEvidence(
    val routeId: String,
    val pathTitle: String,
    val stationName: String,
    val response: GodResponse,
    val position: String,
    val consequence: String,
)
