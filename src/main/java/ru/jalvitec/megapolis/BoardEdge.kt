/*
 * Holds a serializable pair of integer endpoints, from and to.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class BoardEdge(
    val from: Int,
    val to: Int,
)
