/*
 * Screen tests for each stage before the city, checking both the visible text and the state the
 * app stores. engineAt replays the first stage.ordinal setup steps, so it depends on GameStage
 * listing TICKET, PROFILE, MODE, START_ROLL, SUBURB, CITY_GATE and STATION in the same order as
 * the step list. saved() waits for idle and reads the active session back from storage, so
 * assertions check what the app persisted after a click. exists and shown query nodes without
 * failing, so tests can branch on random dice results.
 */
package ru.jalvitec.megapolis

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

// Each stage before the city, played on the real screen. A test starts from a journey stored as
// the active one (the app restores it at start), reached by playing the engine.
@RunWith(AndroidJUnit4::class)
class ScreenStagesTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Lazy, so content loads only in tests that use it, and then once per test instance.
     */
    private val stations by lazy { StationContentRepository().load(ctx).stations }
    /**
     * The same board setup as the app's journey tests: graph with world names applied.
     */
    private val board by lazy { BoardGraphRepository().load(ctx).withWorldNames(WorldNameRepository().load(ctx)) }

    private fun launch(seed: GameState? = null) {
        // Saves the seed as the active session before the activity starts, so the app opens on it;
        // with no seed the stored collection is used.
        if (seed != null) JourneyRepository(ctx).let { it.saveActive(it.loadSessions(), seed) }
        ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * stationList lets a test choose which station the journey meets first.
     */
    private fun engineAt(stage: GameStage, stationList: List<StationContent> = stations) =
        GameEngine(GameState(), stationList, board).apply {
            val steps = listOf<GameEngine.() -> Unit>(
                { submitDesire("Сменить работу") },
                { setDesireProfile(ResourceType.CAREER, ResourceType.BODY) },
                { chooseMode(PathMode.YIN) },
                { ensureResource(ResourceType.MONEY); revealDepot(ResourceType.entries) },
                { rollDepot(5) },
                { enterFirstStation() },
            )
            // For example, engineAt(MODE) must run only the desire and profile steps, so MODE is
            // expected to have ordinal 2; STATION runs all six.
            steps.take(stage.ordinal).forEach { it() }
        }

    private fun saved(): GameState {
        // Lets click handlers and the save they trigger finish before storage is read.
        rule.waitForIdle()
        return JourneyRepository(ctx).loadSessions().activeSession.state
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    /**
     * fetchSemanticsNodes returns an empty list when nothing matches instead of failing, which
     * lets callers branch on presence.
     */
    private fun exists(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    private fun shown(text: String) = assertTrue("not on screen: $text", exists(text, substring = true))

    @Test
    fun blankWishIsRefusedOnScreenThenTheTicketLeadsToTheProfile() {
        launch()
        click("В путь") // the ticket's dream moment
        // Clicked with the field still empty, so the wish is refused.
        click("Выписать билет")
        shown("Так нельзя: город не принял этот ход.")
        // A refused wish leaves the stage unchanged in storage.
        assertEquals(GameStage.TICKET, saved().stage)

        rule.onNode(hasSetTextAction()).performTextInput("Сменить работу")
        click("Выписать билет")
        shown("Желание: «Сменить работу»")
        assertEquals("Сменить работу", saved().desire)
        assertEquals(GameStage.PROFILE, saved().stage)
    }

    @Test
    fun profileSetsTheExpectedOrderProtectedCostAndForm() {
        launch(engineAt(GameStage.PROFILE).state)
        // The raises bring Дело to the head of the expected order, which the final priority list
        // checks.
        repeat(3) { rule.onNodeWithContentDescription("Выше: Дело").performScrollTo().performClick() }
        // This click leaves the desired force and the protected cost the same, which the screen
        // refuses with the message below.
        click("Дело")
        click("Записать условия")
        shown("Желаемая сила и защищённая цена должны различаться")
        assertEquals(GameStage.PROFILE, saved().stage)

        // Choosing Тело makes the two differ, so the form is accepted.
        click("Тело")
        click("Женский")
        click("Записать условия")
        val state = saved()
        assertEquals(GameStage.MODE, state.stage)
        assertEquals(ResourceType.CAREER, state.desireProfile?.desiredResource)
        assertEquals(ResourceType.BODY, state.desireProfile?.protectedCost)
        // The full order after the raises; Дело's move pushes the other forces down but keeps
        // their relative order.
        assertEquals(listOf(ResourceType.CAREER, ResourceType.SPIRIT, ResourceType.MONEY, ResourceType.BODY, ResourceType.RELATIONSHIPS), state.desireProfile?.expectedPriority)
        assertEquals(GrammaticalForm.FEMININE, state.grammaticalForm)
    }

    @Test
    fun modeLeadsToTheStartRoll() {
        launch(engineAt(GameStage.MODE).state)
        shown(PathMode.YIN.description)
        click(PathMode.YANG.title)
        assertEquals(PathMode.YANG, saved().mode)
        assertEquals(GameStage.START_ROLL, saved().stage)
        shown("Бросить стартовый кубик")
    }

    @Test
    fun startDieGivesTheFirstWagonThenTheDepotOpens() {
        launch(engineAt(GameStage.START_ROLL).state)
        // The die is random, so the blank face is handled only when its message appears.
        click("Бросить стартовый кубик")
        // The blank face (one in six) lets the player pick the wagon.
        if (exists("Пустая грань: стартовый вагон — на твой выбор.")) click("Стартовый вагон: Тело")
        val start = requireNotNull(saved().startResource)
        // A new wagon starts with 0 resources.
        shown("${start.title} · 0")

        click("Открыть депо")
        val state = saved()
        assertEquals(GameStage.SUBURB, state.stage)
        // Comparing as sets checks that every resource is in the depot once, whatever the shuffled
        // order.
        assertEquals(ResourceType.entries.toSet(), state.depotOrder.toSet())
        assertEquals(listOf(start), state.train.wagons.map { it.type })
    }

    @Test
    fun suburbStepsAfterABlankThenRollsReachTheCityGate() {
        // A null roll puts the suburb on a blank face, which offers the +2 step clicked next.
        launch(engineAt(GameStage.SUBURB).apply { rollDepot(null) }.state)
        click("+2")
        assertEquals(2, saved().depotPosition)
        // Random faces: each roll moves at least one step, a blank is answered with one step.
        repeat(10) {
            when {
                exists("+1") -> click("+1")
                exists("Бросить кубик депо") -> click("Бросить кубик депо")
            }
        }
        assertEquals(GameStage.CITY_GATE, saved().stage)
        // The gate is reached exactly at depot position 5.
        assertEquals(5, saved().depotPosition)
        shown("Войти в город")
    }

    @Test
    fun cityGateOpensTheFirstStation() {
        launch(engineAt(GameStage.CITY_GATE).state)
        click("Шагнуть в город") // the gate's dream moment
        click("Войти в город")
        assertEquals(GameStage.STATION, saved().stage)
        shown(stations.first().entryQuestion)
    }

    @Test
    fun stationChoiceAnswerMemoryResolveAndContinue() {
        val engine = engineAt(GameStage.STATION)
        // engineAt(STATION) has entered the first station, so currentStation is expected to be
        // set.
        val station = requireNotNull(engine.state.currentStation)
        val tag = station.tags.first()
        // An earlier station with the same theme, so that the city remembers it.
        launch(engine.state.copy(themeEvidence = mapOf(tag to listOf(ThemeEvidence(tag, "Вокзал", "Другое", "Раньше")))))
        val choice = station.choices.first()
        click(choice.label)
        shown(choice.probe)
        rule.onNode(hasSetTextAction()).performTextInput("Покупаю поездки")
        click("Ответить")
        shown("Город вспомнил")
        shown(StationFunctionRules.forStation(station).title)
        shown(station.yinPrompt)
        // The typed answer is stored as the station's reflection.
        assertEquals("Покупаю поездки", saved().stationReflection)
        // Another choice and a second answer replace the first; only the earlier station is remembered.
        click(station.choices[1].label)
        rule.onNode(hasSetTextAction()).performTextInput("Иначе")
        click("Ответить")
        // The list grows by one entry for this station, not one per answer: the earlier "Вокзал",
        // then this station's title.
        assertEquals(listOf("Вокзал", station.title), saved().themeEvidence.getValue(tag).map { it.stationTitle })

        // Accepting the result marks the station resolved, which then offers the move on to the
        // map.
        click("Принять итог станции")
        assertTrue(saved().stationResolved)
        click("Ехать дальше")
        assertEquals(GameStage.MAP, saved().stage)
    }

    @Test
    fun wagonChoiceStationOffersTheMissingWagons() {
        // Passing only this station makes it the first one entered, whatever its place in the
        // content.
        val station = stations.first { StationFunctionRules.forStation(it) == StationFunction.WAGON_CHOICE }
        launch(engineAt(GameStage.STATION, listOf(station)).apply {
            chooseStationChoice(station.choices.first().id)
            submitStationReflection("Хочу больше опоры")
        }.state)
        click("Принять итог станции")
        // The setup steps gave the train a MONEY wagon, so Духовность is one of the wagons
        // offered.
        click("Взять вагон: Духовность")
        assertTrue(saved().train.hasWagon(ResourceType.SPIRIT))
        assertTrue(saved().stationResolved)
        shown("Ехать дальше")
    }

    @Test
    fun stationCanBeLeftSafelyBeforeAnAnswer() {
        val engine = engineAt(GameStage.STATION)
        // A station met in the city, where the train stands on a node.
        launch(engine.state.copy(currentNodeId = board.routes.first().nodes.first()))
        click("Выйти без ответа")
        assertEquals(GameStage.MAP, saved().stage)
        // Leaving without an answer stores the station's safety-exit text as the last system
        // message.
        assertEquals(requireNotNull(engine.state.currentStation).safetyExit, saved().lastSystemText)
    }
}
