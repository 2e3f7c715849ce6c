/*
 * Serves as an (Int) -> Unit callback that passes a step count to engine.chooseDepotSteps through
 * the shared update helper, together with the state callback.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class ChooseDepotStepsAction(
    private val engine: GameEngine,
    private val onStateChanged: (GameState) -> Unit,
    private val stateDelegate: MutableState<GameState>
) : (Int) -> Unit {
    override fun invoke(steps: Int) {
        update(engine, onStateChanged, stateDelegate) { engine.chooseDepotSteps(steps) }
    }
}
