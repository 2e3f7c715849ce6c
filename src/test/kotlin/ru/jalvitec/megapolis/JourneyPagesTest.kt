/*
 * Compose UI tests that run the real MainActivity under Robolectric against journeys prepared in
 * code. A GameEngine builds a game state with the real station, board and world-name content.
 * launch stores that state as the active session through JourneyRepository before the activity
 * starts, so the screen opens on that journey. Each test then switches pages with openTab and
 * checks texts, card grouping and on-screen order. Some tests also recreate the activity and read
 * the repository again to show that UI actions were stored.
 */
package ru.jalvitec.megapolis

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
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
class JourneyPagesTest {
    /**
     * An empty rule starts no activity, so each test can seed storage first and then launch
     * MainActivity itself.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Built on the application context, so it reads and writes the same collection the app uses;
     * the session counts checked after UI clicks come from here.
     */
    private val repo = JourneyRepository(context)

    /**
     * Defaults to a fresh GameState; the board gets its world names applied before the engine sees
     * it.
     */
    private fun engine(state: GameState = GameState()) = GameEngine(
        state,
        StationContentRepository().load(context).stations,
        BoardGraphRepository().load(context).withWorldNames(WorldNameRepository().load(context)),
    )

    private fun launch(seed: GameState? = null): ActivityScenario<MainActivity> {
        // With no seed the stored collection is left as it is; otherwise the seed replaces the
        // active session's state.
        seed?.let { repo.saveActive(repo.loadSessions(), it) }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun openTab(section: JourneySection) {
        // Matches on a substring, so the tab's label may carry more than the bare section title.
        // waitForIdle lets the new page compose before any assertion.
        rule.onNodeWithText(section.title, substring = true).performClick()
        rule.waitForIdle()
    }

    /**
     * Scrolls first because a long page may hold the node off screen, and assertIsDisplayed would
     * fail on it.
     */
    private fun seen(text: String) = rule.onNodeWithText(text).performScrollTo().assertIsDisplayed()

    @Test
    fun traceListsTheJourneysEventsInOrder() {
        val engine = engine()
        engine.submitDesire("Научиться отдыхать")
        engine.setDesireProfile(ResourceType.SPIRIT, ResourceType.BODY)
        engine.chooseMode(PathMode.YIN)
        // Together these five calls are expected to leave exactly five events, which the size
        // check below relies on.
        engine.ensureResource(ResourceType.MONEY)
        engine.revealDepot(ResourceType.entries)
        launch(engine.state)
        openTab(JourneySection.TRACE)
        val events = engine.state.events
        assertEquals(5, events.size)
        events.forEach { seen(it.title); seen(it.detail) }
        // Unclipped bounds give each detail's position even when it is scrolled away. Strictly
        // rising tops, such as 40 < 120 < 200, mean the page lists events top to bottom in the
        // same order as state.events.
        val tops = events.map { rule.onNodeWithText(it.detail).getUnclippedBoundsInRoot().top }
        assertTrue("$tops", tops.zipWithNext().all { (a, b) -> a < b })
    }

    @Test
    fun newResumedAndDeletedJourneysOutliveRecreation() {
        val first = engine().apply { submitDesire("Первый билет") }.state
        val scenario = launch(first)
        openTab(JourneySection.TRACE)
        seen("Первый билет")
        // This marker labels the active journey's card.
        seen("● Сейчас в пути")

        // After recreation the new journey opens on the ticket dream, so "В путь" dismisses it
        // before the tab is opened.
        rule.onNodeWithText("Новая поездка").performScrollTo().performClick()
        scenario.recreate()
        rule.onNodeWithText("В путь").performClick()
        openTab(JourneySection.TRACE)
        // Both texts must sit in one merged node, so the marker belongs to the new, still unnamed
        // journey's card.
        rule.onNode(hasText("Билет не выписан") and hasText("● Сейчас в пути")).performScrollTo().assertIsDisplayed()
        rule.onNode(hasText("Первый билет") and hasText("Этап: Условия желания")).performScrollTo().assertIsDisplayed()
        assertEquals(2, repo.loadSessions().sessions.size)

        // "Продолжить" appears on the card that is not active; clicking it makes the first journey
        // active again.
        rule.onNodeWithText("Продолжить").performScrollTo().performClick()
        scenario.recreate()
        openTab(JourneySection.TRACE)
        rule.onNode(hasText("Первый билет") and hasText("● Сейчас в пути")).performScrollTo().assertIsDisplayed()
        rule.onNode(hasText("Билет не выписан") and hasText("● Сейчас в пути")).assertDoesNotExist()
        rule.onNodeWithText("Продолжить").assertExists()

        // Index 1 is the second delete button in the list; the checks that follow expect it to
        // remove the unnamed journey.
        rule.onAllNodesWithText("Удалить")[1].performScrollTo().performClick()
        scenario.recreate()
        openTab(JourneySection.TRACE)
        seen("Первый билет")
        rule.onNodeWithText("Билет не выписан").assertDoesNotExist()
        rule.onNodeWithText("Продолжить").assertDoesNotExist()
        assertEquals(1, rule.onAllNodesWithText("Удалить").fetchSemanticsNodes().size)
        // The repository agrees with the screen: only the first journey is left, and it is active.
        assertEquals("Первый билет", repo.loadSessions().activeSession.state.desire)
    }

    @Test
    fun aGodAnswerBecomesACardWithTheGodsArt() {
        // From the hub, two arrivals on Hestia's path: the second brings the god aboard.
        val engine = engine(GameState(stage = GameStage.MAP, currentNodeId = 1))
        engine.moveToNode(7, "HESTIA")
        // The first arrival may stop at a station; leaving it lets the second move reach the god.
        if (engine.state.stage == GameStage.STATION) engine.leaveStationSafely()
        engine.moveToNode(2, "HESTIA")
        assertEquals(GameStage.GOD_SITUATION, engine.state.stage)
        engine.resolveGodSituation(GodResponse.OBJECT)
        // single() also checks that exactly one answer was recorded.
        val evidence = engine.state.godPositionEvidence.single()
        launch(engine.state)
        openTab(JourneySection.CARDS)
        rule.onNodeWithText("Карт пока нет", substring = true).assertDoesNotExist()
        seen("ОТВЕТ БОГУ · ВОЗРАЖЕНИЕ")
        seen("${evidence.pathTitle} · ${evidence.stationName}")
        seen(evidence.position)
        seen(evidence.consequence)
        // This tag marks the god's art on the card.
        rule.onNodeWithTag("god_hestia_objection").assertExists()
    }

    @Test
    fun theTicketsDreamIsDismissedByItsActionForGood() {
        // No seed is given, so the app is expected to open on the ticket's dream.
        val scenario = launch()
        rule.onNodeWithText("СОН ПЕРВЫЙ · БИЛЕТ").assertIsDisplayed()
        rule.onNodeWithText("В путь").assertIsDisplayed().performClick()
        rule.onNodeWithText("В путь").assertDoesNotExist()
        rule.onNodeWithText("СОН ПЕРВЫЙ · БИЛЕТ").assertDoesNotExist()
        // After recreation the dream stays dismissed, so the dismissal was stored rather than only
        // held on screen.
        scenario.recreate()
        rule.waitForIdle()
        rule.onNodeWithText("В путь").assertDoesNotExist()
    }
}
