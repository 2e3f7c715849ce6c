package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

/**
 * Function0, so it fits where a () -> Unit callback is expected.
 */
internal class MegapolisPrototypeAction17(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : Function0<Unit> {
    override fun invoke() {
        MegapolisPrototype.update(engine, onStateChanged, state) { engine.armEmergencyBrake() }
    }
}
