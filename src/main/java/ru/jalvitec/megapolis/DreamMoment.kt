/*
 * Bundles a keyed moment with an image resource and its display texts.
 */
package ru.jalvitec.megapolis

internal data class DreamMoment(
    val key: String,
    val imageRes: Int,
    val eyebrow: String,
    val title: String,
    val body: String,
    val action: String,
)
