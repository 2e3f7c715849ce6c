/*
 * Serializable board route: a list of node ids drawn in a color and width, optionally closed.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class BoardRoute(
    val id: String,
    val name: String,
    val color: String,
    val width: Float = 4f,
    val nodes: List<Int>,
    val kind: String = "god",
    val closed: Boolean = false,
)
