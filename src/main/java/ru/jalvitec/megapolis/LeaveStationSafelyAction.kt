package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class LeaveStationSafelyAction(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : () -> Unit {
    override fun invoke() {
        // The engine call runs inside update with the engine, callback and
        // state held here.
        update(engine, onStateChanged, state) { engine.leaveStationSafely() }
    }
}
