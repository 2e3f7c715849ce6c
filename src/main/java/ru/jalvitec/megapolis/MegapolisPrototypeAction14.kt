package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class MegapolisPrototypeAction14(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : Function0<Unit> {
    override fun invoke() {
        // Wrapped in MegapolisPrototype.update like the other engine actions, not called directly.
        MegapolisPrototype.update(engine, onStateChanged, state) { engine.continueJourney() }
    }
}
