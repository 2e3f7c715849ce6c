/*
 * Unit tests of GameEngine that run without Android. Each test starts from a GameState at the
 * stage it needs, makes the player's calls, and compares the resulting state. A two-line board
 * sharing node 3 and a station builder keyed by stationId feed most tests. refused and invalid
 * tell a stage refusal (IllegalStateException) apart from a bad argument
 * (IllegalArgumentException). answered, resolved and atMap place the engine at a station or on the
 * map.
 */
package ru.jalvitec.megapolis

import org.junit.Assert.*
import org.junit.Test
import ru.jalvitec.megapolis.GameStage.*
import ru.jalvitec.megapolis.ResourceType.*

class GameEngineTest {
    // Lists all five resource types in order; it is used for depot reveals and checked against the
    // report's depot line.
    private val depot = listOf(SPIRIT, MONEY, BODY, CAREER, RELATIONSHIPS)

    // MONEY: 1–2–3–4–6 (gates 1 and 6); ARES: 3–7–8–9; 3 is the interchange, the rest pass through.
    private val board = BoardGraph(
        schemaVersion = 1,
        prototype = "test",
        nodes = listOf(1 to "MONEY", 2 to "MONEY", 3 to "MONEY", 4 to "MONEY", 6 to "MONEY", 3 to "ARES", 7 to "ARES", 8 to "ARES", 9 to "ARES")
            .groupBy({ it.first }, { it.second })
            .map { (id, routes) -> BoardNode(id, id, "N$id", id.toFloat(), 0f, "dot", routes = routes) },
        routes = listOf(
            BoardRoute("MONEY", "money", "#FFD700", nodes = listOf(1, 2, 3, 4, 6), kind = "resource"),
            BoardRoute("ARES", "ares", "#B22222", nodes = listOf(3, 7, 8, 9), kind = "god"),
        ),
        edges = listOf(1 to 2, 2 to 3, 3 to 4, 4 to 6, 3 to 7, 7 to 8, 8 to 9).map { BoardEdge(it.first, it.second) },
    )

    // Every station has the choices 'a' and 'other'. resource and amount drive the token change,
    // while the id picks the station's function, as the wagon tests show with no resource set.
    private fun station(id: Int, resource: ResourceType? = null, amount: Int = 0) = StationContent(
        stationId = id, title = "S$id", scene = "scene $id", entryQuestion = "q",
        choices = listOf(StationChoice("a", "A", "probe"), StationChoice("other", "other", "probe")),
        yinPrompt = "yin", yangPrompt = "yang", bodyPrompt = "body", mirrorTemplate = "mirror",
        actionPrompt = "try $id", resource = resource, resourceAmount = amount,
        missingWagonPrompt = "no wagon", safetyExit = "exit",
    )

    // Both helpers return the thrown exception, so a test can check its message.
    private fun refused(call: () -> Unit) = assertThrows(IllegalStateException::class.java, call)
    private fun invalid(call: () -> Unit) = assertThrows(IllegalArgumentException::class.java, call)

    private fun train(vararg wagons: Pair<ResourceType, Int>) = Train(wagons.map { Wagon(it.first, it.second) })

    // Starting at CITY_GATE lets enterFirstStation open the single given station on the test
    // board.
    private fun answered(station: StationContent, train: Train) =
        GameEngine(GameState(stage = CITY_GATE, train = train), listOf(station), board).apply {
            enterFirstStation(); chooseStationChoice("a"); submitStationReflection(" answer ")
        }

    private fun resolved(station: StationContent, train: Train) = answered(station, train).apply { resolveStation() }.state

    // The train stands on node 3 with node 2 behind it, so a forced move from 3 leaves 2 out of
    // the ways on.
    private fun atMap(state: GameState = GameState(), node: Int = 3, stations: List<StationContent> = emptyList()) =
        GameEngine(state.copy(stage = MAP, currentNodeId = node, previousNodeId = 2), stations, board)

    /** The second arrival on a god route (godStops = 1 before) brings the god. */
    private fun meetAres(game: GameEngine) = game.apply {
        // A blank roll and one step along ARES from 3 reach node 7. With godStops at 1 beforehand,
        // that arrival is the one that brings the god.
        rollCityMove(null); chooseCitySteps(1); travelAlongRoute("ARES", 7)
        assertEquals(GOD_SITUATION, state.stage)
        assertEquals("ARES" to "N7", state.activeGodSituation?.let { it.routeId to it.stationName })
    }

    @Test
    fun ticketKeepsTheTrimmedWish() {
        // The spaces around the wish are trimmed, and the ticket event quotes the trimmed text.
        val game = GameEngine().apply { submitDesire("  wish ") }
        assertEquals(PROFILE to "wish", game.state.stage to game.state.desire)
        assertEquals(JourneyEvent(JourneyEventKind.TICKET, "Билет", "Запрос: «wish»"), game.state.events.single())
    }

    @Test
    fun profileRecordsPowersOrderAndForm() {
        val order = listOf(CAREER, MONEY, SPIRIT, BODY, RELATIONSHIPS)
        val game = GameEngine(GameState(stage = PROFILE))
        // The full expected order is stored in the profile next to the first power and the
        // protected boundary.
        game.setDesireProfile(CAREER, BODY, GrammaticalForm.FEMININE, order)
        with(game.state) {
            assertEquals(MODE to DesireProfile(CAREER, BODY, order), stage to desireProfile)
            assertEquals(GrammaticalForm.FEMININE to JourneyEventKind.PROFILE, grammaticalForm to events.last().kind)
        }
    }

    @Test
    fun modeLeadsToTheStartRoll() {
        val game = GameEngine(GameState(stage = MODE)).apply { chooseMode(PathMode.YANG) }
        assertEquals(START_ROLL to PathMode.YANG, game.state.stage to game.state.mode)
    }

    @Test
    fun startWagonJoinsOnceAndTheDepotMayLandOnIt() {
        val game = GameEngine(GameState(stage = START_ROLL))
        // startRoll(3) yields BODY. A second ensureResource is refused, so only one start wagon
        // ever joins.
        game.ensureResource(requireNotNull(GameRules.startRoll(3).resource))
        assertEquals(BODY to train(BODY to 0), game.state.startResource to game.state.train)
        assertEquals(JourneyEvent(JourneyEventKind.START, "Стартовый вагон", "Тело"), game.state.events.last())
        refused { game.ensureResource(MONEY) }

        game.revealDepot(depot)
        assertEquals(SUBURB to depot, game.state.stage to game.state.depotOrder)
        // Depot position 3 is BODY again, so no wagon is added and a repeat event is logged
        // instead.
        game.rollDepot(3)
        with(game.state) {
            assertEquals(train(BODY to 0), train)
            assertTrue(lastSystemText.startsWith("Вагон «Тело» уже есть."))
            assertEquals(JourneyEvent(JourneyEventKind.WAGON, "Повтор вагона в депо", "Позиция 3: Тело"), events.last())
        }
    }

    @Test
    fun suburbRollsAndBlankFaceReachTheGate() {
        val game = GameEngine(GameState(stage = START_ROLL)).apply { revealDepot(depot) }
        // A roll of 2 from the start lands on MONEY. chooseDepotSteps is refused while no blank
        // face is pending.
        game.rollDepot(2)
        invalid { game.chooseDepotSteps(1) }
        // The null roll is the blank face: the position stays at 2 and the player picks the steps.
        game.rollDepot(null)
        assertEquals(true to 2, game.state.depotChoicePending to game.state.depotPosition)
        // 2 + 4 = 6, which is past the five depot positions.
        game.chooseDepotSteps(4) // capped at 5
        with(game.state) {
            assertEquals(CITY_GATE to 5, stage to depotPosition)
            // Each roll is recorded, with null for the blank one. The train holds MONEY and
            // RELATIONSHIPS, the two positions landed on, and entryTrain is a copy of it.
            assertEquals(listOf(2, null) to false, depotRolls to depotChoicePending)
            assertEquals(train(MONEY to 0, RELATIONSHIPS to 0), train)
            assertEquals(train, entryTrain)
        }
    }

    @Test
    fun resourceGainFillsTheWagonOnlyWhenItIsThere() {
        // A +1 SPIRIT station fills the SPIRIT wagon and proposes its experiment. Without that
        // wagon the station still resolves, but the train is unchanged and the missing-wagon
        // prompt is shown.
        with(resolved(station(1, SPIRIT, 1), train(SPIRIT to 0))) {
            assertEquals(train(SPIRIT to 1) to true, train to stationTrainChanged)
            assertEquals("+1 Духовность — в вагон." to listOf("try 1"), lastSystemText to proposedExperiments)
        }
        with(resolved(station(1, SPIRIT, 1), train(MONEY to 0))) {
            assertEquals(Triple(true, train(MONEY to 0), false), Triple(stationResolved, train, stationTrainChanged))
            assertEquals("no wagon", lastSystemText)
        }
    }

    @Test
    fun resourceCostTakesAToken() {
        // A −1 MONEY cost takes one token from 2, leaving 1, and the event detail shows the signed
        // amount.
        with(resolved(station(2, MONEY, -1), train(MONEY to 2))) { assertEquals(train(MONEY to 1) to "-1 Деньги", train to events.last().detail) }
    }

    @Test
    fun wagonGainAttachesANewWagonButNoSecond() {
        // no resource: id 9 names CAREER
        with(resolved(station(9), train(SPIRIT to 0))) { assertEquals(train(SPIRIT to 0, CAREER to 0) to true, train to stationTrainChanged) }
        // A second CAREER wagon is never attached, so the train stays as it was and
        // stationTrainChanged is false.
        with(resolved(station(9), train(CAREER to 2))) { assertEquals(train(CAREER to 2) to false, train to stationTrainChanged) }
    }

    @Test
    fun wagonLossDetachesTheNamedWagonOrTheEmptiest() {
        // Station 4 with BODY named detaches the BODY wagon even though it holds 2 tokens. With no
        // resource named, the emptiest wagon goes, here MONEY with 0.
        with(resolved(station(4, BODY, -1), train(SPIRIT to 1, BODY to 2))) { assertEquals(train(SPIRIT to 1) to true, train to stationTrainChanged) }
        assertEquals(train(SPIRIT to 2), resolved(station(4), train(SPIRIT to 2, MONEY to 0)).train)
    }

    @Test
    fun wagonChoiceWaitsForAMissingWagon() {
        // Station 8 needs a wagon the train lacks, so resolution waits. Choosing SPIRIT, which is
        // already attached, is refused.
        val game = answered(station(8), train(SPIRIT to 1)).apply { resolveStation() }
        assertEquals(true to false, game.state.stationWagonChoicePending to game.state.stationResolved)
        refused { game.chooseStationWagon(SPIRIT) }
        game.chooseStationWagon(BODY)
        assertEquals(train(SPIRIT to 1, BODY to 0) to listOf("try 8"), game.state.train to game.state.proposedExperiments)
        assertEquals(true to false, game.state.stationResolved to game.state.stationWagonChoicePending)
        // With all five wagons attached there is nothing to choose, so the station resolves at
        // once and the train is unchanged.
        val full = resolved(station(8), Train(ResourceType.entries.map { Wagon(it) }))
        assertEquals(true to false, full.stationResolved to full.stationTrainChanged)
    }

    @Test
    fun safeExitFromTheFirstStationPutsTheTrainOnTheEntryNode() {
        // A safe exit from the first station puts the train on node 1, the first node of the first
        // route, and shows the station's exit text.
        val game = GameEngine(GameState(stage = CITY_GATE), listOf(station(1)), board).apply { enterFirstStation(); leaveStationSafely() }
        assertEquals(Triple(MAP, 1, "exit"), game.state.run { Triple(stage, currentNodeId, lastSystemText) })
    }

    @Test
    fun answerOnlyStationsLeaveTheTrain() {
        // Stations 3, 5 and 6 only take an answer: their resource is ignored and the event detail
        // is the function's title.
        for (id in listOf(3, 5, 6)) {
            with(resolved(station(id, SPIRIT, 1), train(SPIRIT to 0))) {
                assertEquals(true to train(SPIRIT to 0), stationResolved to train)
                assertEquals(StationFunctionRules.forStationId(id).title, events.last().detail)
            }
        }
    }

    @Test
    fun forcedMoveFollowsTheDieAndRefusesAnotherWay() {
        val game = atMap(GameState(train = train(MONEY to 0)))
        game.rollCityMove(3) // ways on from 3 (not back to 2): MONEY→4, ARES→7; face 3 picks MONEY→4
        assertEquals(Triple("MONEY", 4, 3), game.state.run { Triple(forcedRouteId, forcedFirstNodeId, movementBudget) })
        // Once the die has fixed a direction, any other route is refused with this message.
        assertEquals("Направление этого хода уже определено кубиком", refused { game.travelAlongRoute("ARES", 7) }.message)
        game.travelAlongRoute("MONEY", 4)
        with(game.state) { // the gate 6 stops the move before the budget runs out
            assertEquals(Triple(MAP, 6, 4), Triple(stage, currentNodeId, previousNodeId))
            assertEquals(listOf(3, 4, 6), lastTravelSegment)
            assertEquals(train(MONEY to 1), train) // the resource route's bonus
            assertEquals(Triple(1, 0, null), Triple(meaningfulStops, movementBudget, forcedRouteId))
        }
    }

    @Test
    fun blankFaceLetsThePlayerChooseLengthAndWay() {
        // A blank roll sets cityFreeChoice, and travel is refused until the steps are chosen.
        val game = atMap().apply { rollCityMove(null) }
        assertTrue(game.state.cityFreeChoice)
        assertEquals("Сначала брось городской кубик", refused { game.travelAlongRoute("MONEY", 2) }.message)
        game.chooseCitySteps(2)
        game.travelAlongRoute("MONEY", 2)
        // Two steps back along MONEY from 3 pass node 2 and end at gate 1.
        assertEquals(listOf(3, 2, 1) to "Поезд прибыл: N1.", game.state.lastTravelSegment to game.state.lastSystemText)
    }

    @Test
    fun moveCollapsesHopsAndKeepsTheStationRecord() {
        val game = atMap(stations = listOf(station(9))).apply {
            // Three steps along ARES from 3 pass 7 and 8 and end at 9, where station 9 opens under
            // the node's name N9.
            rollCityMove(null); chooseCitySteps(3); travelAlongRoute("ARES", 7)
        }
        with(game.state) {
            assertEquals(STATION to "N9", stage to currentStation?.title)
            // The hops collapse into one move event listing every node passed, followed by the
            // station's own event.
            val move = JourneyEvent(JourneyEventKind.STATION, "Переезд · 3", "N3 → N7 → N8 → N9")
            assertEquals(listOf(move, JourneyEvent(JourneyEventKind.STATION, "N9", "scene 9")), events)
        }
    }

    @Test
    fun godAnswerPaysThePriceOrStrainWhenNothingIsLeft() {
        // ACCEPT pays ARES's price of one BODY token, so resourcesSpent and godPricesFaced become
        // 1 and strain stays 0.
        val game = meetAres(atMap(GameState(godStops = 1, train = train(MONEY to 1, BODY to 1))))
        game.resolveGodSituation(GodResponse.ACCEPT)
        with(game.state) {
            assertEquals(MAP to train(MONEY to 1, BODY to 0), stage to train) // ARES costs BODY
            assertEquals(listOf(1, 1, 0), listOf(resourcesSpent, godPricesFaced, strain))
            assertEquals(GodResponse.ACCEPT to JourneyEventKind.GOD, godPositionEvidence.single().response to events.last().kind)
        }
        // With an empty train the price cannot be paid, so strain rises to 1 instead, and the
        // price still counts as faced.
        val broke = meetAres(atMap(GameState(godStops = 1))).apply { resolveGodSituation(GodResponse.OBJECT) }.state
        assertEquals(listOf(0, 1, 1), listOf(broke.resourcesSpent, broke.godPricesFaced, broke.strain))
    }

    @Test
    fun armedBrakeCancelsThePriceOnce() {
        // The brake can be armed only once. When armed it cancels the next price entirely, so
        // nothing is spent or faced, and afterwards the brake is neither armed nor available.
        val game = atMap(GameState(godStops = 1, train = train(BODY to 1))).apply { armEmergencyBrake() }
        refused { game.armEmergencyBrake() }
        meetAres(game).resolveGodSituation(GodResponse.OBJECT)
        assertEquals(listOf(train(BODY to 1), 0, 1, 0), game.state.run { listOf(train, resourcesSpent, godPricesFaced, strain) })
        assertFalse(game.state.emergencyBrakeArmed || game.state.emergencyBrakeAvailable)
    }

    @Test
    fun protectedCostIsNotPaidButStrains() {
        // BODY is the protected boundary, so ARES's BODY price is not taken. Strain rises instead,
        // and the boundary encounter is counted.
        val state = GameState(godStops = 1, train = train(BODY to 1), desireProfile = DesireProfile(CAREER, BODY))
        val game = meetAres(atMap(state)).apply { resolveGodSituation(GodResponse.OPPOSITE) }
        assertEquals(listOf(train(BODY to 1), 1, 1, 1), game.state.run { listOf(train, godPricesFaced, strain, protectedBoundaryEncounters) })
    }

    @Test
    fun silenceStrainsWithoutAPriceAndKeepsTheBrake() {
        // SILENCE faces no price but adds strain, and an armed brake stays armed for later.
        val game = atMap(GameState(godStops = 1, train = train(BODY to 1))).apply { armEmergencyBrake() }
        meetAres(game).resolveGodSituation(GodResponse.SILENCE)
        assertEquals(listOf(train(BODY to 1), 0, 1, true), game.state.run { listOf(train, godPricesFaced, strain, emergencyBrakeArmed) })
    }

    @Test
    fun silenceStationRestsFromStrainFive() {
        // Resting at strain 5 lowers it to 3 and clears the move budget of 2 from the roll. A
        // second rest is refused.
        val game = atMap(GameState(strain = 5)).apply { rollCityMove(2) }
        game.restAtSilenceStation()
        assertEquals(Triple(3, 0, "Станция тишины"), game.state.run { Triple(strain, movementBudget, events.last().title) })
        refused { game.restAtSilenceStation() }
    }

    @Test
    fun gateReviewRefusesAnUnfinishedCity() {
        // Node 3 is not a gate. Node 6 is, but a default state lacks the exit marks, so
        // completeJourney is refused until returnToCity.
        refused { atMap().openGateReview() } // 3 is no gate
        val game = atMap(node = 6).apply { openGateReview() }
        assertEquals(GATE_REVIEW, game.state.stage)
        refused { game.completeJourney() }
        game.returnToCity()
        assertEquals(MAP, game.state.stage)
    }

    @Test
    fun finishedCityCompletesWithTheReport() {
        // Two episodes of the same theme at S1 and S2 must collapse into a single evidence line
        // naming both stations.
        val seen = listOf("S1", "S2").map { ThemeEvidence("fear", it, "A", "x") }
        val god = GodPositionEvidence("ARES", "Ares", "N7", GodResponse.ACCEPT, "yes.", "paid.")
        val state = GameState(
            desire = "wish", desireProfile = DesireProfile(CAREER, BODY), grammaticalForm = GrammaticalForm.FEMININE,
            depotOrder = depot, entryTrain = train(SPIRIT to 0, MONEY to 0), train = train(SPIRIT to 0, MONEY to 2, CAREER to 3),
            meaningfulStops = 10, godPathsSeen = setOf("ARES", "HERA", "ZEUS"), godPricesFaced = 2,
            themeEvidence = mapOf("fear" to seen), godPositionEvidence = listOf(god), proposedExperiments = listOf("try 1", "try 2"),
        )
        // Ten stops, three god paths and two prices faced are enough for the gate to let this
        // journey finish.
        val game = atMap(state, node = 6).apply { openGateReview(); completeJourney() }
        assertEquals(FINALE, game.state.stage)
        with(requireNotNull(game.state.finalReport)) {
            assertEquals("wish" to "Ты вошла за силой «Дело» и сохранила границу «Тело».", desire to profileLine)
            assertEquals(listOf("«fear» — 2 эпизода: S1 и S2"), evidence)
            assertEquals("Духовность: 0 · Деньги: 2 · Тело: 0 · Дело: 3 · Отношения: 0", resourceLine)
            assertEquals(listOf("Ares · N7: yes. paid."), godPositions)
            // The report's experiment is the last one proposed.
            assertEquals("try 2", experiment)
            assertEquals("1. Духовность → 2. Деньги → 3. Тело → 4. Дело → 5. Отношения", depotOrderLine)
            assertEquals("Духовность → Деньги", entryTrainLine)
            // Wagons are ranked by tokens, highest first: CAREER 3, MONEY 2, SPIRIT 0. So SPIRIT,
            // expected second, ends third, and BODY, expected fourth, has no wagon at the exit.
            assertEquals("1. Дело · фишек 3\n2. Деньги · фишек 2\n3. Духовность · фишек 0", actualPriorityLine)
            assertEquals("Духовность: ожидание №2 → итог №3", priorityComparison[1])
            assertEquals("Тело: ожидание №4 → вагона нет на выходе", priorityComparison[3])
        }
    }

    @Test
    fun refusalsLeaveTheJourneyAsItWas() {
        val game = GameEngine()
        // A blank wish is invalid and leaves the state equal to a fresh GameState.
        invalid { game.submitDesire("   ") }
        assertEquals(GameState(), game.state)
        refused { game.rollDepot(1) }
        refused { game.ensureResource(MONEY) }
        game.submitDesire("home")
        // One resource cannot be both the power and the boundary, and an expected order with a
        // repeated type is invalid.
        invalid { game.setDesireProfile(MONEY, MONEY) }
        invalid {
            game.setDesireProfile(MONEY, BODY, expectedPriority = listOf(MONEY, MONEY, BODY, SPIRIT, CAREER))
        }
        assertEquals(PROFILE, game.state.stage)
        val unanswered = GameEngine(GameState(stage = CITY_GATE), listOf(station(1))).apply { enterFirstStation() }
        // A station cannot be resolved before a choice and a reflection are given.
        refused { unanswered.resolveStation() }
    }
}
