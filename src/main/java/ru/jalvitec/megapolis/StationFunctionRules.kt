/*
 * Picks a station id for each board node, a gameplay function for each station, the resource type
 * for its wagon and the player prompt for each function. stationIdForNode produces the ids that
 * forStationId maps, and forStation adjusts that mapping from the station's own resource amount.
 */
package ru.jalvitec.megapolis

object StationFunctionRules {
    private val authoredStationIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 14)

    // Maps a board node to one of the authored station ids, cycling through the list.
    fun stationIdForNode(nodeId: Int): Int = when (nodeId) {
        260 -> 8
        25 -> 4
        else -> ((if (nodeId % 5 == 0) nodeId / 5 else nodeId) - 1).mod(authoredStationIds.size).let { authoredStationIds[it] }
    }

    fun forStation(station: StationContent): StationFunction {
        val standard = forStationId(station.stationId)
        // Only a gain is flipped: a negative amount turns RESOURCE_GAIN into RESOURCE_COST, and
        // other functions stay as they are.
        return if (standard == StationFunction.RESOURCE_GAIN && station.resourceAmount < 0) StationFunction.RESOURCE_COST else standard
    }

    fun forStationId(stationId: Int): StationFunction = when (stationId) {
        6 -> StationFunction.METAPHOR_CARD
        3 -> StationFunction.GOD_ADVICE
        5, 10 -> StationFunction.CONTINUE_PHRASE
        4 -> StationFunction.WAGON_LOSS
        9, 14 -> StationFunction.WAGON_GAIN
        8 -> StationFunction.WAGON_CHOICE
        2, 11 -> StationFunction.RESOURCE_COST
        else -> StationFunction.RESOURCE_GAIN
    }

    /**
     * With no resource set, station 1 takes the first ResourceType, and mod keeps ids of zero or
     * below in range.
     */
    fun wagonType(station: StationContent): ResourceType = station.resource ?: ResourceType.entries[(station.stationId - 1).mod(ResourceType.entries.size)]

    fun prompt(function: StationFunction, desire: String): String = when (function) {
        // Only this prompt uses desire; every other branch ignores it.
        StationFunction.CONTINUE_PHRASE -> "Закончи фразу одним конкретным действием: «Чтобы $desire стало возможным, мне пора…»"
        StationFunction.METAPHOR_CARD -> "Посмотри на картинку. Что первым бросилось в глаза? На что это похоже в твоей жизни?"
        StationFunction.GOD_ADVICE -> "Бог даст совет. Брать его целиком не обязательно: что пригодится, а что оставишь ему?"
        StationFunction.WAGON_GAIN -> "Здесь можно получить новый вагон. Сначала проверь: где эта сила уже работает в твоей жизни?"
        StationFunction.WAGON_LOSS -> "Здесь могут отцепить вагон со всеми фишками. Проверь цену до выбора."
        StationFunction.WAGON_CHOICE -> "Выбери вагон, которого ещё нет в составе. Какой сейчас нужнее для желания?"
        StationFunction.RESOURCE_GAIN -> "Здесь дадут фишку — если нужный вагон уже в составе."
        StationFunction.RESOURCE_COST -> "Здесь спишут одну фишку. Цена указана до ответа."
    }
}
