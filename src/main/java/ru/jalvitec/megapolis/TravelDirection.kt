package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

/**
 * Direction of train movement toward city or outside city.
 */
@Serializable
enum class TravelDirection {
    /**
     * kotlinx.serialization stores constants by name, so renaming one breaks saved data.
     */
    INTO_CITY,
    OUT_OF_CITY,
    PLAYER_CHOICE,
}
