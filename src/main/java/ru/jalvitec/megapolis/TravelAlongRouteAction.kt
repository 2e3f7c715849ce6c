/*
 * Serves as a (String, Int) -> Unit callback that forwards a route id and node id to
 * engine.travelAlongRoute through update, with the state callback.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class TravelAlongRouteAction(
    private val engine: GameEngine,
    private val onStateChanged: (GameState) -> Unit,
    private val stateDelegate: MutableState<GameState>
) : (String, Int) -> Unit {
    override fun invoke(routeId: String, nodeId: Int) {
        update(engine, onStateChanged, stateDelegate) { engine.travelAlongRoute(routeId, nodeId) }
    }
}
