package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

/**
 * A () -> Unit, so it fits where a click callback is expected.
 */
internal class ArmEmergencyBrakeAction(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : () -> Unit {
    override fun invoke() {
        update(engine, onStateChanged, state) { engine.armEmergencyBrake() }
    }
}
