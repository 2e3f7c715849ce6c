package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

/**
 * The player's desire profile. By default the expected priority puts
 * desiredResource first, followed by the remaining resources in declaration order.
 */
@Serializable
data class DesireProfile(
    val desiredResource: ResourceType,
    val protectedCost: ResourceType,
    val expectedPriority: List<ResourceType> = listOf(desiredResource) +
        ResourceType.entries.filter { it != desiredResource },
)
