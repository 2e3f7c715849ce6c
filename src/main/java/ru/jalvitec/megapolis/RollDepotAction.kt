/*
 * Serves as an (Int?) -> Unit callback that forwards a roll, which may be null, to
 * engine.rollDepot through update with the state callback.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class RollDepotAction(
    private val engine: GameEngine,
    private val onStateChanged: (GameState) -> Unit,
    private val stateDelegate: MutableState<GameState>
) : (Int?) -> Unit {
    override fun invoke(roll: Int?) {
        update(engine, onStateChanged, stateDelegate) { engine.rollDepot(roll) }
    }
}
