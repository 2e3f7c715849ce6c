/*
 * Preview states and a sample report are built from the same calls a player makes, so each sample
 * stays consistent with the engine's rules. previewEngine covers the ticket, the profile, the mode
 * and the start wagon. toStation and answerStation carry it through the depot and the first
 * station, and previewCityEntry continues to the map. The public builders branch from these points
 * and copy in fields only where reaching them by play would be long. The helpers return the engine
 * through apply, so they chain in the stage order the engine demands.
 */
package ru.jalvitec.megapolis

// MainActivity's preview examples, built by playing the engine as a player would.

private fun previewEngine(
    start: ResourceType = ResourceType.SPIRIT,
    stations: List<StationContent> = listOf(MvpStations.gum),
    boardGraph: BoardGraph? = null,
): GameEngine = GameEngine(GameState(), stations, boardGraph).apply {
    // The four calls follow the stage order ticket, profile, mode, start roll. GameEngineTest
    // shows a call made out of its stage throwing, so these must stay in this order.
    submitDesire("Сменить работу без потери здоровья")
    setDesireProfile(ResourceType.CAREER, ResourceType.BODY)
    chooseMode(PathMode.YANG)
    ensureResource(start)
}

// The depot in one throw of five, straight to the gate, then the first station.
private fun GameEngine.toStation(): GameEngine = apply {
    // All five resource types appear once, and a roll of 5 reaches the last depot position. One
    // throw therefore lands the train at the city gate before enterFirstStation.
    revealDepot(listOf(ResourceType.BODY, ResourceType.MONEY, ResourceType.SPIRIT, ResourceType.CAREER, ResourceType.RELATIONSHIPS))
    rollDepot(5)
    enterFirstStation()
}

private fun GameEngine.answerStation(): GameEngine = apply {
    // Takes the first choice of whichever station enterFirstStation opened. requireNotNull throws
    // IllegalArgumentException if no station is current.
    chooseStationChoice(requireNotNull(state.currentStation).choices.first().id)
    submitStationReflection("Покупаю поездки, когда неделя кажется пустой.")
    resolveStation()
}

/**
 * continueJourney after the answered station puts the journey on the map at its entry node, which
 * previewReadyJourney and previewMapJourney then override.
 */
private fun previewCityEntry(boardGraph: BoardGraph): GameState =
    previewEngine(boardGraph = boardGraph).toStation().answerStation().apply { continueJourney() }.state

fun previewGodSituation(): GameState {
    // require throws IllegalArgumentException for an id with no voice. The god stage is set by
    // copy rather than by travel, because this engine has no board.
    val god = GodPathVoices.require("HERMES")
    return previewEngine().toStation().answerStation().state.copy(
        stage = GameStage.GOD_SITUATION,
        activeGodSituation = GodSituation("HERMES", "Торговые ряды", "${god.title} подсел в вагон и говорит: ${god.offer}"),
    )
}

// A journey at a gate with every exit mark in place.
fun previewReadyJourney(boardGraph: BoardGraph): GameState {
    // The gate, the visited set and the exit counters are copied in at exactly the
    // CityJourneyRules minimums, so the exit check finds every mark met without a played city.
    val state = previewCityEntry(boardGraph)
    val gate = boardGraph.gateNodeIds().first()
    return state.copy(
        currentNodeId = gate,
        visitedNodeIds = state.visitedNodeIds + gate,
        meaningfulStops = CityJourneyRules.MIN_STOPS,
        godPathsSeen = boardGraph.routes.filter { it.kind == "god" }.take(CityJourneyRules.MIN_GOD_PATHS).mapTo(mutableSetOf()) { it.id },
        godPricesFaced = CityJourneyRules.MIN_PRICE_ENCOUNTERS,
    )
}

/**
 * Every field is literal except experiment, which reuses the gum station's action prompt so the
 * two stay in step.
 */
fun previewFinalReport(): FinalReport = FinalReport(
    desire = "Сменить работу без потери здоровья",
    profileLine = "Вход состоялся с запросом силы «Дело» и границей «Тело».",
    evidence = listOf("«пустота» — 2 эпизода: Универмаг Немедленного Утешения и Вокзал Опоздавших Решений"),
    resourceLine = "Духовность: 0 · Деньги: 1 · Тело: 0 · Дело: 2 · Отношения: 0",
    godPositions = listOf("Гермес · Торговые ряды: Возражение. Цена списана из состава."),
    hypothesis = "Тема «пустота» вернулась 2 раза. Это версия, а не вывод: похоже на повтор, но тебе виднее.",
    experiment = MvpStations.gum.actionPrompt,
    expectedPriorityLine = "1. Дело\n2. Духовность\n3. Деньги\n4. Тело\n5. Отношения",
    depotOrderLine = "1. Тело → 2. Деньги → 3. Духовность → 4. Дело → 5. Отношения",
    entryTrainLine = "Духовность → Отношения",
    actualPriorityLine = "1. Дело · фишек 2\n2. Деньги · фишек 1\n3. Духовность · фишек 0",
    priorityComparison = listOf("Дело: №1 → №1, место совпало", "Духовность: ожидание №2 → итог №3"),
)

/**
 * Stops right after enterFirstStation, so the state shows the station opened and still unanswered.
 */
fun previewStationState(station: StationContent = MvpStations.gum): GameState =
    previewEngine(stations = listOf(station)).toStation().state

/**
 * For SUBURB the depot is revealed and one roll of 2 is made. Any other argument leaves the state
 * at the start roll that previewEngine built; the stage value itself is never copied in.
 */
fun previewDepotState(stage: GameStage): GameState = previewEngine().apply {
    if (stage == GameStage.SUBURB) {
        revealDepot(ResourceType.entries)
        rollDepot(2)
    }
}.state

/**
 * A null nodeId keeps the entry node and adds nothing to visitedNodeIds, because listOfNotNull
 * turns it into an empty list.
 */
fun previewMapJourney(boardGraph: BoardGraph, strain: Int, nodeId: Int?): GameState {
    val state = previewCityEntry(boardGraph)
    return state.copy(
        strain = strain,
        currentNodeId = nodeId ?: state.currentNodeId,
        visitedNodeIds = state.visitedNodeIds + listOfNotNull(nodeId),
    )
}

// The gum station gives a Money token: accepted with a Money wagon in the train, refused without.
fun previewStationResult(accepted: Boolean): GameState =
    previewEngine(start = if (accepted) ResourceType.MONEY else ResourceType.SPIRIT).toStation().answerStation().state

// A god answer, two station answers and the city's memory of the first one.
fun previewCardsJourney(): GameState {
    // Answers the god situation with OBJECT, then forces a second station by copy with
    // stationResolved false so the station calls below are accepted.
    val answered = GameEngine(previewGodSituation()).apply { resolveGodSituation(GodResponse.OBJECT) }.state
    return GameEngine(
        answered.copy(
            stage = GameStage.STATION,
            currentStation = MvpStations.gum.copy(title = "Вокзал Опоздавших Решений"),
            stationResolved = false,
        ),
    ).apply {
        // Every valid station carries an 'other' choice (ContentTest refuses a pack without one).
        // The station is left unresolved, so the state shows an answer awaiting resolution.
        chooseStationChoice("other")
        submitStationReflection("Задерживаюсь на работе, чтобы не идти домой.")
    }.state
}

/**
 * Each session gets two time values, the second 600 000 and 900 000 after the first respectively.
 * The first session holds the played journey; the second is still at PROFILE.
 */
fun previewJourneySessions(): List<JourneySession> = listOf(
    JourneySession("preview_active", 1_700_000_000_000, 1_700_000_600_000, previewCardsJourney()),
    JourneySession(
        "preview_earlier",
        1_690_000_000_000,
        1_690_000_900_000,
        GameState(stage = GameStage.PROFILE, desire = "Больше спать и меньше оправдываться"),
    ),
)
