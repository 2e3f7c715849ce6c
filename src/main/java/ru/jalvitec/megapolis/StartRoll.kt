/*
 * Immutable value pairing an optional face and resource with a flag saying whether a choice is
 * required.
 */
package ru.jalvitec.megapolis

data class StartRoll(val face: Int?, val resource: ResourceType?, val requiresChoice: Boolean)
