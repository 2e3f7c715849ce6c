/*
 * Serializable enum of the ten kinds a JourneyEvent can carry, encoded by constant name.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
enum class JourneyEventKind {
    TICKET,
    PROFILE,
    MEMORY,
    MODE,
    START,
    WAGON,
    STATION,
    ANSWER,
    GOD,
    EXIT,
}
