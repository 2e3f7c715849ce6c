/*
 * Holds a route's title with its role, offer, objection and opposite texts.
 */
package ru.jalvitec.megapolis

data class GodPathVoice(
    val routeId: String,
    val title: String,
    val role: String,
    val offer: String,
    val objection: String,
    val opposite: String
)
