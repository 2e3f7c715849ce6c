package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class MegapolisPrototypeAction18(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : Function0<Unit> {
    override fun invoke() {
        // The engine call runs inside MegapolisPrototype.update, like the other engine actions.
        MegapolisPrototype.update(engine, onStateChanged, state) { engine.restAtSilenceStation() }
    }
}
