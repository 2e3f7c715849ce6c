/*
 * Serves as a (GodResponse) -> Unit callback that forwards the response to
 * engine.resolveGodSituation through update, passing it the state callback and the state holder.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class ResolveGodSituationAction(
    private val engine: GameEngine,
    private val onStateChanged: (GameState) -> Unit,
    private val stateDelegate: MutableState<GameState>
) : (GodResponse) -> Unit {
    override fun invoke(response: GodResponse) {
        update(engine, onStateChanged, stateDelegate) { engine.resolveGodSituation(response) }
    }
}
