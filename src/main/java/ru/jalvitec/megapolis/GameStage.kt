/*
 * Lists the game's stages from ticket to finale, serializable with kotlinx.serialization.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
enum class GameStage {
    TICKET,
    PROFILE,
    MODE,
    START_ROLL,
    SUBURB,
    CITY_GATE,
    STATION,
    MAP,
    GOD_SITUATION,
    GATE_REVIEW,
    FINALE
}
