/*
 * Serves as a (PathMode) -> Unit callback that forwards the chosen mode to engine.chooseMode
 * through update, along with the state callback and holder.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class ChooseModeAction(
    private val engine: GameEngine,
    private val onStateChanged: (GameState) -> Unit,
    private val stateDelegate: MutableState<GameState>
) : (PathMode) -> Unit {
    override fun invoke(mode: PathMode) {
        update(engine, onStateChanged, stateDelegate) { engine.chooseMode(mode) }
    }
}
