/*
 * Serializable board node; absent resource and routes decode to null and an empty list.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class BoardNode(
    val id: Int,
    val svgId: Int,
    val name: String,
    val x: Float,
    val y: Float,
    val icon: String,
    val resource: String? = null,
    val routes: List<String> = emptyList(),
)
