/*
 * Pairs a resource type with a chip count that init rejects when it is negative, including counts
 * set through copy.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

/**
 * Wagon in player train composition.
 */
@Serializable
data class Wagon(
    val type: ResourceType,
    val resources: Int = 0,
) {
    init {
        require(resources >= 0) { "Resource count cannot be negative" }
    }
}
