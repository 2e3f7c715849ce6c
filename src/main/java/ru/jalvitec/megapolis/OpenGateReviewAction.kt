/*
 * Serves as a no-argument callback that runs engine.openGateReview through the shared update
 * helper, passing it the state callback and the state holder.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class OpenGateReviewAction(
    private val engine: GameEngine,
    private val onStateChanged: (GameState) -> Unit,
    private val stateDelegate: MutableState<GameState>
) : () -> Unit {
    override fun invoke() {
        update(engine, onStateChanged, stateDelegate) { engine.openGateReview() }
    }
}
