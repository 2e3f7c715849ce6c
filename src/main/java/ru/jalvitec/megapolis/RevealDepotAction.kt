/*
 * Serves as a callback that takes a list of ResourceType and forwards it in its given order to
 * engine.revealDepot through update, with the state callback.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class RevealDepotAction(
    private val engine: GameEngine,
    private val onStateChanged: (GameState) -> Unit,
    private val stateDelegate: MutableState<GameState>
) : (List<ResourceType>) -> Unit {
    override fun invoke(order: List<ResourceType>) {
        update(engine, onStateChanged, stateDelegate) { engine.revealDepot(order) }
    }
}
