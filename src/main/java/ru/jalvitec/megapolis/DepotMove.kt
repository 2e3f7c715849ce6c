/*
 * Holds one move between two depot positions, with optional steps, landed wagon and flags.
 */
package ru.jalvitec.megapolis

data class DepotMove(
    val from: Int,
    val to: Int,
    val steps: Int?,
    val landedWagon: ResourceType?,
    val requiresChoice: Boolean,
    val reachedCity: Boolean,
)
