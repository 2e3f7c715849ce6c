/*
 * Robolectric tests of JourneyRepository storage in SharedPreferences. They cover saving and
 * restoring the active session, importing an older single snapshot as one session, choosing the
 * next active session when the active one is deleted, and falling back to a fresh journey. They
 * also check that corrupt or older JSON still loads. Most tests read back through a new
 * JourneyRepository instance, so equality shows that the data reached storage. Passing explicit
 * now values fixes the session ids and timestamps, so the ids can be checked exactly.
 */
package ru.jalvitec.megapolis

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class JourneyRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Writes raw JSON under the preferences file and key the repository reads; commit is
     * synchronous, so the next load sees the value.
     */
    private fun store(collection: String) {
        context.getSharedPreferences("journey_private_v1", Context.MODE_PRIVATE).edit()
            .putString("journey_collection_v1", collection).commit()
    }

    /** A journey played into the suburb: the start wagon and one depot wagon. */
    private fun played() = GameEngine().apply {
        // Also drives a GameEngine with no content arguments through the pre-city steps to a
        // SUBURB state with a train.
        submitDesire("home")
        setDesireProfile(ResourceType.MONEY, ResourceType.BODY)
        chooseMode(PathMode.YIN)
        ensureResource(ResourceType.BODY)
        revealDepot(ResourceType.entries)
        rollDepot(2)
    }.state

    @Test
    fun activeJourneyComesBackAfterRestart() {
        val repo = JourneyRepository(context)
        val state = played()
        val saved = repo.saveActive(repo.loadSessions(), state)
        // A new instance rules out a match that comes from memory held by the first repository.
        val restored = JourneyRepository(context).loadSessions()
        assertEquals(saved, restored)
        assertEquals(GameStage.SUBURB, restored.activeSession.state.stage)
        assertEquals(state.train, restored.activeSession.state.train)
    }

    @Test
    fun legacySnapshotBecomesOneSession() {
        val repo = JourneyRepository(context)
        val state = played()
        repo.save(state)
        // The legacy snapshot's save time becomes the session id; a snapshot saved at 1234 ms
        // imports as "journey_1234".
        val savedAt = (repo.load() as SnapshotResult.Restored).snapshot.savedAtEpochMs
        val collection = repo.loadSessions()
        val session = collection.sessions.single()
        assertEquals("journey_$savedAt" to state, session.id to session.state)
        assertEquals(session.id, collection.activeSessionId)
        // After import the old snapshot is gone, so a later load will not import it again.
        assertEquals(SnapshotResult.Empty, repo.load())
        assertEquals(collection, JourneyRepository(context).loadSessions())
    }

    @Test
    fun deletingTheActiveHandsOverToTheLatestUpdated() {
        val repo = JourneyRepository(context)
        // An empty store yields journey_1000, and createSession adds journey_2000. Selecting
        // journey_1000 and saving at 4000 makes it the most recently updated, although it was
        // created first.
        var sessions = repo.createSession(repo.loadSessions(now = 1000), now = 2000)
        sessions = repo.saveActive(repo.selectSession(sessions, "journey_1000"), played(), now = 4000)
        sessions = repo.createSession(sessions, now = 3000)
        // journey_3000 is active when deleted. journey_1000, updated at 4000, wins over
        // journey_2000, updated at 2000.
        sessions = repo.deleteSession(sessions, "journey_3000")
        assertEquals("journey_1000", sessions.activeSessionId)
        assertEquals(listOf("journey_1000", "journey_2000"), sessions.sessions.map { it.id })
        assertEquals(sessions, JourneyRepository(context).loadSessions())
    }

    @Test
    fun deletingTheLastLeavesAFreshJourney() {
        val repo = JourneyRepository(context)
        val one = repo.saveActive(repo.loadSessions(now = 1000), played(), now = 1500)
        // Removing the only session creates a replacement whose id and both timestamps come from
        // now, with a default state.
        val fresh = repo.deleteSession(one, "journey_1000", now = 5000)
        val expected = JourneyCollection(activeSessionId = "journey_5000", sessions = listOf(JourneySession("journey_5000", 5000, 5000, GameState())))
        assertEquals(expected, fresh)
        assertEquals(expected, JourneyRepository(context).loadSessions())
    }

    @Test
    fun corruptCollectionFallsBackToAFreshJourney() {
        store("{not json")
        // The second load passes no now, so its equality shows the fallback journey_7000 was
        // written, not rebuilt.
        val fallback = JourneyRepository(context).loadSessions(now = 7000)
        assertEquals("journey_7000" to GameState(), fallback.activeSessionId to fallback.activeSession.state)
        assertEquals(fallback, JourneyRepository(context).loadSessions())
    }

    @Test
    fun journeyStoredBeforeNewerFieldsStillDecodes() {
        // This JSON omits most GameState fields; decoding must fill them with their defaults, so
        // the result equals a GameState built with only these fields.
        store(
            """{"activeSessionId":"old","sessions":[{"id":"old","createdAtEpochMs":1,"updatedAtEpochMs":2,""" +
                """"state":{"stage":"SUBURB","desire":"home","train":{"wagons":[{"type":"MONEY","resources":2}]}}}]}""",
        )
        val state = JourneyRepository(context).loadSessions().activeSession.state
        assertEquals(GameState(stage = GameStage.SUBURB, desire = "home", train = Train(listOf(Wagon(ResourceType.MONEY, 2)))), state)
    }
}
