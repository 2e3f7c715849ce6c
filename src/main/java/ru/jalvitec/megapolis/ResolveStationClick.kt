/*
 * Click callback that passes engine, onStateChanged and stateDelegate to update, with a
 * ResolveStationAction as the transform, so resolving a station goes through update instead of
 * calling the engine directly.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class ResolveStationClick(
    private val engine: GameEngine,
    private val onStateChanged: (GameState) -> Unit,
    private val stateDelegate: MutableState<GameState>
) : () -> Unit {
    override fun invoke() {
        update(
            engine = engine,
            onStateChanged = onStateChanged,
            stateDelegate = stateDelegate,
            transform = ResolveStationAction(engine),
        )
    }
}
