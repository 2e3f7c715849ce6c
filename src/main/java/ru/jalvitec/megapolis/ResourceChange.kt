/*
 * Bundles a Train with an acceptance flag, the actual change amount and a reason.
 */
package ru.jalvitec.megapolis

data class ResourceChange(
    val train: Train,
    val accepted: Boolean,
    val actualChange: Int,
    val reason: String
)
