package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class MegapolisPrototypeAction16(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : Function1<Int, Unit> {
    override fun invoke(steps: Int) {
        // The step count is passed through unchanged, with no range check at this level.
        MegapolisPrototype.update(engine, onStateChanged, state) { engine.chooseCitySteps(steps) }
    }
}
