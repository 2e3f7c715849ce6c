package ru.jalvitec.megapolis

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// SKELETON (owned by the screen part 1 helper): replace the body.
@Composable
fun MegapolisPrototype(
    initialState: GameState,
    sessions: List<JourneySession>,
    activeSessionId: String,
    stations: List<StationContent>,
    boardGraph: BoardGraph,
    initialSection: JourneySection,
    onSave: (GameState) -> Unit,
    onStartNew: () -> Unit,
    onResumeSession: (String) -> Unit,
    onDeleteSession: (String) -> Unit,
) {
    Text(initialState.lastSystemText)
}

object MegapolisPrototype {
    fun update(engine: GameEngine, onStateChanged: (GameState) -> Unit, state: MutableState<GameState>, transform: () -> Unit) =
        ru.jalvitec.megapolis.update(engine, onStateChanged, state, transform)
}

internal fun update(engine: GameEngine, onStateChanged: (GameState) -> Unit, stateDelegate: MutableState<GameState>, transform: () -> Unit) {
    transform()
    stateDelegate.value = engine.state
    onStateChanged(engine.state)
}
