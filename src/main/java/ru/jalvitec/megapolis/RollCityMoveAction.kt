/*
 * Handles a city-move roll inside update with the engine, state holder and change callback; a null
 * face only rolls, while a given face also moves along the forced route.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class RollCityMoveAction(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : (Int?) -> Unit {
    override fun invoke(face: Int?) {
        update(engine, onStateChanged, state) {
            engine.rollCityMove(face)
            // A fixed face forces the route chosen by the roll
            if (face != null) {
                // requireNotNull throws IllegalArgumentException if the roll set no forced route
                // or first node.
                val forcedRouteId = requireNotNull(engine.state.forcedRouteId)
                val forcedFirstNodeId = requireNotNull(engine.state.forcedFirstNodeId)
                engine.travelAlongRoute(forcedRouteId, forcedFirstNodeId)
            }
        }
    }
}
