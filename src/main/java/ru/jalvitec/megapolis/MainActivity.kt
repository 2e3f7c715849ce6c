/*
 * Builds the game's single screen: station content, the board graph with world names attached, and
 * the saved journey sessions are loaded once in onCreate, then handed to MegapolisPrototype inside
 * a Compose tree. The session collection is held in Compose state. Each screen callback passes it
 * to JourneyRepository and stores the returned collection, which triggers recomposition. With
 * every preview switch off, the screen starts from the active session's stored state. A preview
 * switch replaces that state with a built example instead.
 */
package ru.jalvitec.megapolis

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are read once per activity creation and captured by the composition below, so
        // content changes show up only when onCreate runs again.
        val contentPack = StationContentRepository().load(this)
        val boardGraph = BoardGraphRepository().load(this).withWorldNames(WorldNameRepository().load(this))
        val journeyRepository = JourneyRepository(this)
        // Only the starting value. The live collection is the state variable created inside
        // setContent.
        val initialCollection = journeyRepository.loadSessions()
        // Preview switches for checking single screens; all of them are off in this build.
        val godPreview = false
        val finalePreview = false
        val gatePreview = false
        val memoryPreview = false
        val profilePreview = false
        val depotRevealPreview = false
        val depotJourneyPreview = false
        val dreamGatePreview = false
        val mapPreview = false
        val mapPreviewStrain = 0
        val mapPreviewNode: Int? = null
        val acceptedResultPreview = false
        val missingResultPreview = false
        val stationPreview = false
        val cardsPreview = false
        val tracePreview = false
        val isDebugPreview = false
        val stationPreviewId = 1
        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = Night) {
                    // remember keeps this value across recompositions but not across activity
                    // recreation; after recreation, onCreate reloads the collection from the
                    // repository.
                    var collection by remember { mutableStateOf(initialCollection) }
                    // The when branches are checked in order and the first true switch wins. For
                    // example, if gatePreview and mapPreview are both true, the gate review state
                    // is used. With every switch off the result is null.
                    val previewState: GameState? = when {
                        godPreview -> previewGodSituation()
                        finalePreview -> previewReadyJourney(boardGraph).copy(
                            stage = GameStage.FINALE,
                            finalReport = previewFinalReport(),
                        )
                        gatePreview -> previewReadyJourney(boardGraph).copy(stage = GameStage.GATE_REVIEW)
                        memoryPreview -> previewStationState().copy(
                            stationChoice = MvpStations.gum.choices.first(),
                            stationReflection = "Покупаю поездки, когда неделя кажется пустой.",
                            stationMemoryQuestion = "«пустота» — второй раз. Тогда: Вокзал Опоздавших Решений, «Задерживаюсь на работе». Сейчас: «Быстрые впечатления». Один сюжет или совпадение — тебе виднее.",
                        )
                        profilePreview -> GameState(
                            stage = GameStage.PROFILE,
                            desire = "Сменить работу без потери здоровья",
                        )
                        depotRevealPreview -> previewDepotState(GameStage.START_ROLL)
                        depotJourneyPreview -> previewDepotState(GameStage.SUBURB)
                        dreamGatePreview -> previewReadyJourney(boardGraph).copy(stage = GameStage.CITY_GATE)
                        mapPreview -> previewMapJourney(boardGraph, mapPreviewStrain, mapPreviewNode)
                        acceptedResultPreview -> previewStationResult(true)
                        missingResultPreview -> previewStationResult(false)
                        // If no station in the loaded pack has stationPreviewId, MvpStations.gum
                        // is shown instead.
                        stationPreview -> {
                            previewStationState(contentPack.stations.find { it.stationId == stationPreviewId } ?: MvpStations.gum)
                        }
                        // Both switches build the same journey; they differ only in the
                        // initialSection chosen further down.
                        cardsPreview || tracePreview -> previewCardsJourney()
                        else -> null
                    }
                    val active = collection.activeSession
                    // The trace preview swaps in an example session list and an active id,
                    // "preview_active", that never comes from the stored collection.
                    val sessions = if (tracePreview) previewJourneySessions() else collection.sessions
                    val activeId = if (tracePreview) "preview_active" else collection.activeSessionId
                    // When a new, resumed or deleted session changes active.id, the keyed block is
                    // discarded and rebuilt, so MegapolisPrototype starts again from the new
                    // initialState. Under isDebugPreview the key stays fixed, so nothing is
                    // rebuilt.
                    key(if (isDebugPreview) "preview" else active.id) {
                        // A blank lastSystemText on a restored session is replaced with a restore
                        // notice. Every callback skips its repository write while isDebugPreview
                        // is true.
                        MegapolisPrototype(
                            initialState = previewState ?: active.state.copy(lastSystemText = active.state.lastSystemText.ifBlank { "Поездка восстановлена с этого устройства." }),
                            sessions = sessions,
                            activeSessionId = activeId,
                            stations = contentPack.stations,
                            boardGraph = boardGraph,
                            initialSection = if (cardsPreview) JourneySection.CARDS else if (tracePreview) JourneySection.TRACE else JourneySection.PATH,
                            onSave = { state ->
                                if (!isDebugPreview) collection = journeyRepository.saveActive(collection, state)
                            },
                            onStartNew = { if (!isDebugPreview) collection = journeyRepository.createSession(collection) },
                            onResumeSession = { id -> if (!isDebugPreview) collection = journeyRepository.selectSession(collection, id) },
                            onDeleteSession = { id -> if (!isDebugPreview) collection = journeyRepository.deleteSession(collection, id) },
                        )
                    }
                }
            }
        }
    }
}
