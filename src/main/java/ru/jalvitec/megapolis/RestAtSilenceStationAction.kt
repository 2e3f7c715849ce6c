package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class RestAtSilenceStationAction(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : () -> Unit {
    override fun invoke() {
        // The engine call runs inside update, like the other engine actions.
        update(engine, onStateChanged, state) { engine.restAtSilenceStation() }
    }
}
