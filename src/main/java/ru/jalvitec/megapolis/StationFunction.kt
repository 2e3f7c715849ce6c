/*
 * Serializable set of station effect kinds, each carrying a readable title string.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
enum class StationFunction(val title: String) {
    RESOURCE_GAIN("Даёт фишку"),
    RESOURCE_COST("Списывает фишку"),
    WAGON_GAIN("Даёт целый вагон"),
    WAGON_LOSS("Отнимает целый вагон"),
    WAGON_CHOICE("Редкий дар: вагон на выбор"),
    CONTINUE_PHRASE("Продолжи фразу"),
    METAPHOR_CARD("Метафорическая карта"),
    GOD_ADVICE("Совет бога"),
}
