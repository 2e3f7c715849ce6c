/*
 * Holds the journey thresholds and two rules built on them: which resource a god route costs, and
 * whether the player may leave the city. payGodSituation takes one resource from the train and
 * prefers the god's own resource. exitEligibility checks the game state and board graph against
 * the thresholds and gathers every unmet exit condition.
 */
package ru.jalvitec.megapolis

object CityJourneyRules {
    const val MIN_STOPS = 10

    const val MIN_GOD_PATHS = 3

    const val MIN_PRICE_ENCOUNTERS = 2

    const val COMPASS_FROM = 12

    const val STRICT_OUTWARD_FROM = 16

    const val MAX_STOPS = 26

    /**
     * Compares the route id with ResourceType constant names exactly, so case matters; returns
     * null when no constant has that name.
     */
    fun resourceForRoute(routeId: String): ResourceType? =
        ResourceType.entries.firstOrNull { it.name == routeId }

    /**
     * Maps god route ids to the resource each one costs; any other id gets null from costForGod.
     */
    private val godCost: Map<String, ResourceType> = mapOf(
        "ARES" to ResourceType.BODY,
        "HERA" to ResourceType.RELATIONSHIPS,
        "ATHENA" to ResourceType.CAREER,
        "APOLLO" to ResourceType.CAREER,
        "ZEUS" to ResourceType.MONEY,
        "APHRODITE" to ResourceType.RELATIONSHIPS,
        "HESTIA" to ResourceType.SPIRIT,
        "DIONYSUS" to ResourceType.BODY,
        "HECATE" to ResourceType.SPIRIT,
        "HEPHAESTUS" to ResourceType.CAREER,
        "POSEIDON" to ResourceType.RELATIONSHIPS,
        "PERSEPHONE" to ResourceType.SPIRIT,
        "DEMETER" to ResourceType.BODY,
        "HERMES" to ResourceType.MONEY,
        "ARTEMIS" to ResourceType.BODY,
        "HADES" to ResourceType.MONEY,
    )

    fun costForGod(routeId: String): ResourceType? = godCost[routeId]

    fun payGodSituation(train: Train, routeId: String): ResourceChange {
        val required = costForGod(routeId)
        // The god's own resource pays only when that wagon exists and holds more than zero; a
        // missing wagon counts as zero.
        if (required != null && (train.wagon(required)?.resources ?: 0) > 0) {
            return train.removeResource(required)
        }
        // Otherwise the first wagon with a positive count pays, e.g. HERA with empty RELATIONSHIPS
        // takes from whichever wagon comes first; with none, a ResourceChange carrying false, 0
        // and a message is returned and nothing is removed.
        val fallback = train.wagons.firstOrNull { it.resources > 0 }?.type
        return if (fallback != null) train.removeResource(fallback)
        else ResourceChange(train, false, 0, "Силы не хватило: ситуация оставила напряжение.")
    }

    /**
     * Every failed condition adds its own message, so eligibility is true only with an empty list;
     * e.g. 9 meaningful stops at a gate still yields the stop message.
     */
    fun exitEligibility(state: GameState, graph: BoardGraph): ExitEligibility {
        val reasons = buildList {
            if (state.currentNodeId !in graph.gateNodeIds()) add("Выход возможен только через ресурсные ворота.")
            if (state.meaningfulStops < MIN_STOPS) add("Город ещё не пройден: нужно не менее $MIN_STOPS остановок.")
            if (state.godPathsSeen.size < MIN_GOD_PATHS) add("Нужно встретить хотя бы $MIN_GOD_PATHS разных пути богов.")
            if (state.godPricesFaced < MIN_PRICE_ENCOUNTERS) add("Нужно ответить хотя бы на $MIN_PRICE_ENCOUNTERS платных вопроса; молчание не считается.")
        }
        return ExitEligibility(reasons.isEmpty(), reasons)
    }
}
