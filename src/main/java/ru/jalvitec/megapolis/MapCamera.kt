/*
 * Immutable record of a center point and zoom, visible only within this file.
 */
package ru.jalvitec.megapolis

private data class MapCamera(
    val centerX: Float,
    val centerY: Float,
    val zoom: Float
)
