/*
 * Bundles a train, a changed flag, an optional wagon and a reason.
 */
package ru.jalvitec.megapolis

data class WagonChange(
    val train: Train,
    val changed: Boolean,
    val wagon: Wagon?,
    val reason: String,
)
