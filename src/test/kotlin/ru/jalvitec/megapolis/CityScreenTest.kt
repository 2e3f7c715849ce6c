/*
 * Compose UI tests of the city screens. Each test plays the engine to the state it needs, saves
 * that state as the active session, launches MainActivity, clicks labelled buttons, and then reads
 * the saved session back to check what the engine recorded. board and stations are loaded from the
 * app's assets once per test instance. engineAtMap and toGod reach the map and a god situation the
 * way a player would.
 */
package ru.jalvitec.megapolis

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CityScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * World names are applied before use, so the route and node names built into button labels
     * match the ones on screen.
     */
    private val board by lazy { BoardGraphRepository().load(ctx).withWorldNames(WorldNameRepository().load(ctx)) }
    private val stations by lazy { StationContentRepository().load(ctx).stations }

    /** A journey played through the engine from the ticket to the first map turn. */
    private fun engineAtMap() = GameEngine(GameState(), stations, board).apply {
        submitDesire("Найти своё дело")
        setDesireProfile(ResourceType.CAREER, ResourceType.BODY)
        chooseMode(PathMode.YANG)
        ensureResource(ResourceType.SPIRIT)
        revealDepot(ResourceType.entries)
        rollDepot(5)
        enterFirstStation()
        chooseStationChoice(requireNotNull(state.currentStation).choices.first().id)
        submitStationReflection("Выбираю то, что давно откладываю")
        resolveStation()
        // Whether a wagon choice is pending depends on the first station loaded. GameEngineTest
        // shows the station stays unresolved until a choice is made, so the first resource type
        // the train lacks is attached here.
        if (state.stationWagonChoicePending) chooseStationWagon(ResourceType.entries.first { !state.train.hasWagon(it) })
        continueJourney()
    }

    /** Travels one hop at a time, god routes first, skipping stations, until a god boards. */
    private fun GameEngine.toGod(): GameEngine {
        // The loop is capped at 100 turns, so a board where no god ever boards ends in an error
        // instead of looping forever.
        repeat(100) {
            when (state.stage) {
                GameStage.GOD_SITUATION -> return this
                // A station reached on the way is left at once rather than answered, which keeps
                // the loop on the map.
                GameStage.STATION -> leaveStationSafely()
                else -> {
                    val here = requireNotNull(state.currentNodeId)
                    rollCityMove(null)
                    chooseCitySteps(1)
                    // Sorting descending on a Boolean puts god routes first, because true sorts
                    // after false. Each option pairs a route id with a neighbouring node id.
                    val options = board.routesAt(here).sortedByDescending { it.kind == "god" }
                        .flatMap { route -> board.routeNeighbors(here, route.id).map { route.id to it.id } }
                    // Prefers a hop that does not go straight back to the previous node. If every
                    // hop does, the first option is taken so the train never stalls.
                    val (route, next) = options.firstOrNull { it.second != state.previousNodeId } ?: options.first()
                    travelAlongRoute(route, next)
                }
            }
        }
        error("Бог так и не подсел")
    }

    /**
     * The state is saved as the active session before launch so MainActivity opens on it.
     */
    private fun launch(state: GameState): ActivityScenario<MainActivity> {
        val repo = JourneyRepository(ctx)
        repo.saveActive(repo.loadSessions(), state)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun saved() = JourneyRepository(ctx).loadSessions().activeSession.state

    /**
     * performScrollTo brings the node into view inside scrolling content. waitForIdle lets
     * recomposition settle before the next lookup or read of saved().
     */
    private fun click(text: String) {
        rule.onNodeWithText(text).performScrollTo().performClick()
        rule.waitForIdle()
    }

    /**
     * Several nodes may carry the same text, so only the first is required to exist.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).onFirst().assertExists()

    @Test
    fun aRollEitherMovesTheTrainAlongItsSegmentOrLeavesTheLengthToThePlayer() {
        val start = engineAtMap().state
        launch(start).use {
            click("Бросить кубик")
            // The compose test clock is advanced by hand, so work timed on that clock has run
            // before the wait begins.
            rule.mainClock.advanceTimeBy(5_000)
            // A roll ends one of two ways: the train leaves its node, or a blank face leaves the
            // length to the player.
            rule.waitUntil(5_000) { saved().let { it.currentNodeId != start.currentNodeId || it.cityFreeChoice } }
            val after = saved()
            // On a blank face no steps are spent yet and the step buttons appear. Otherwise the
            // segment runs from the old node to the new one and adds one meaningful stop.
            if (after.cityFreeChoice) {
                assertEquals(0, after.movementBudget)
                rule.onNodeWithText("5 перегонов").assertExists()
            } else {
                assertEquals(start.currentNodeId, after.lastTravelSegment.first())
                assertEquals(after.currentNodeId, after.lastTravelSegment.last())
                assertEquals(start.meaningfulStops + 1, after.meaningfulStops)
                assertTrue(after.events.any { it.title.startsWith("Переезд") })
            }
        }
    }

    @Test
    fun aBlankFaceLetsThePlayerChooseTheStepsAndTheDirection() {
        // A null face is a blank roll, so the step count and the direction come from the clicks
        // below.
        val engine = engineAtMap().apply { rollCityMove(null) }
        val here = requireNotNull(engine.state.currentNodeId)
        launch(engine.state).use {
            click("2 перегона")
            assertEquals(2, saved().movementBudget)
            // Uses the last route at the node and its first neighbour. The button label joins the
            // route name and node name with an arrow.
            val route = board.routesAt(here).last()
            val next = board.routeNeighbors(here, route.id).first()
            click("${route.name} → ${next.name}")
            val after = saved()
            // travelSegment with budget 2 lists the nodes the engine walks, so its last node is
            // where the train must stand.
            assertEquals(board.travelSegment(here, route.id, next.id, 2).last().id, after.currentNodeId)
            assertEquals(route.id, after.activeRouteId)
            assertEquals(false, after.cityFreeChoice)
        }
    }

    @Test
    fun aGodAnswerPaysThePriceShownBeforeIt() {
        // Reached by play, so the saved state carries a real god situation with its route id.
        val engine = engineAtMap().toGod()
        val situation = requireNotNull(engine.state.activeGodSituation)
        val voice = GodPathVoices.require(situation.routeId)
        val price = requireNotNull(CityJourneyRules.costForGod(situation.routeId))
        launch(engine.state).use {
            shown(situation.prompt)
            shown("Возражение: ${voice.objection}")
            // The price title sits inside a longer line, so a substring match is used.
            rule.onAllNodesWithText("«${price.title}»", substring = true).onFirst().assertExists()
            click("Выслушать бога")
            click("Возразить")
            val after = saved()
            assertEquals(GameStage.MAP, after.stage)
            // Objecting still counts as facing a price; GameEngineTest shows the same rise with
            // OBJECT.
            assertEquals(engine.state.godPricesFaced + 1, after.godPricesFaced)
            assertEquals(GodResponse.OBJECT, after.godPositionEvidence.last().response)
            assertEquals(JourneyEventKind.GOD, after.events.last().kind)
            rule.onNodeWithText("Бросить кубик").assertExists()
        }
    }

    @Test
    fun theBrakeIsArmedOnceAndTheSilenceStationEasesStrainFromFive() {
        // Strain 5 is where GameEngineTest shows the silence station taking effect, and resting
        // takes 2 off.
        launch(engineAtMap().state.copy(strain = 5)).use {
            shown("Напряжение: 5")
            click("Аварийный тормоз")
            assertTrue(saved().emergencyBrakeArmed)
            // The brake button disappears once armed, and the silence station button disappears
            // once used.
            rule.onNodeWithText("Аварийный тормоз").assertDoesNotExist()
            click("Станция тишины")
            assertEquals(3, saved().strain)
            rule.onNodeWithText("Станция тишины").assertDoesNotExist()
        }
    }

    @Test
    fun theGateRefusesAnUnfinishedCityWithItsReasonsAndLetsTheTrainBack() {
        // Only the gate position is copied in; the exit counters stay as engineAtMap left them, so
        // the city is unfinished and the review lists reasons.
        val gate = board.gateNodeIds().first()
        launch(engineAtMap().state.let { it.copy(currentNodeId = gate, visitedNodeIds = it.visitedNodeIds + gate) }).use {
            click("Проверить выход")
            assertEquals(GameStage.GATE_REVIEW, saved().stage)
            // Each reason from exitEligibility is shown as its own bullet line.
            CityJourneyRules.exitEligibility(saved(), board).reasons.forEach { shown("• $it") }
            rule.onNodeWithText("Завершить путешествие").assertDoesNotExist()
            click("Вернуться в город")
            assertEquals(GameStage.MAP, saved().stage)
        }
    }

    @Test
    fun aFinishedCityLeavesByTheGateAndShowsEveryLineOfTheReport() {
        val gate = board.gateNodeIds().first()
        // The minimum stops, the minimum price encounters and three god routes are copied in, so
        // the gate review finds every mark met.
        val ready = engineAtMap().state.let {
            it.copy(
                currentNodeId = gate,
                visitedNodeIds = it.visitedNodeIds + gate,
                meaningfulStops = CityJourneyRules.MIN_STOPS,
                godPathsSeen = board.routes.filter { route -> route.kind == "god" }.take(3).map { route -> route.id }.toSet(),
                godPricesFaced = CityJourneyRules.MIN_PRICE_ENCOUNTERS,
            )
        }
        launch(ready).use {
            click("Проверить выход")
            shown("Все отметки на месте: ворота открыты.")
            click("Завершить путешествие")
            val report = requireNotNull(saved().finalReport)
            assertEquals(GameStage.FINALE, saved().stage)
            (
                listOf(report.desire, report.profileLine, report.resourceLine, report.hypothesis, report.experiment) +
                    report.evidence + report.godPositions + report.priorityComparison +
                    listOf(report.expectedPriorityLine, report.depotOrderLine, report.entryTrainLine, report.actualPriorityLine)
                ).forEach { shown(it) }
            shown("ПРОВЕРКА НА ЗАВТРА")
            rule.onNodeWithText("Открыть след").assertExists()
        }
    }

    @Test
    fun theFullBoardOpensAndClosesAndTheTrainGoesOnAChosenLine() {
        launch(engineAtMap().state).use {
            click("Полное поле")
            // The full board is found by its content description, both after opening it and after
            // closing it.
            rule.onNodeWithContentDescription("Полное каноническое поле Мегаполиса Желаний").assertExists()
            click("Закрыть")
            rule.onNodeWithContentDescription("Полное каноническое поле Мегаполиса Желаний").assertDoesNotExist()
            // Choosing a line records its stop id and appends a line-choice event.
            click("На линию: Комсомольская")
            assertEquals("komsomolskaya", saved().mapStopId)
            assertEquals("Выбор линии", saved().events.last().title)
        }
    }
}
