/*
 * Internal immutable point with an id, label and kind; both flags default to false.
 */
package ru.jalvitec.megapolis

internal data class MapStop(
    val id: String,
    val x: Float,
    val y: Float,
    val label: String,
    val kind: String,
    val active: Boolean = false,
    val passed: Boolean = false
)
