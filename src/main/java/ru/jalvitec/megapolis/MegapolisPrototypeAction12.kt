package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class MegapolisPrototypeAction12(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : Function0<Unit> {
    override fun invoke() {
        // The engine call runs inside MegapolisPrototype.update with the engine, callback and
        // state held here.
        MegapolisPrototype.update(engine, onStateChanged, state) { engine.leaveStationSafely() }
    }
}
