package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class ChooseCityStepsAction(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : (Int) -> Unit {
    override fun invoke(steps: Int) {
        // The step count is passed through unchanged, with no range check at this level.
        update(engine, onStateChanged, state) { engine.chooseCitySteps(steps) }
    }
}
