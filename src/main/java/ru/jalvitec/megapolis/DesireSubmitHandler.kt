/*
 * Callback that takes a desire string and hands engine, onStateChanged and stateDelegate to
 * update. A SubmitDesireAction wrapping that string is the transform, so each submission goes
 * through the same update call.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class DesireSubmitHandler(
    private val engine: GameEngine,
    private val onStateChanged: (GameState) -> Unit,
    private val stateDelegate: MutableState<GameState>
) : (String) -> Unit {
    override fun invoke(desire: String) {
        update(
            engine = engine,
            onStateChanged = onStateChanged,
            stateDelegate = stateDelegate,
            transform = SubmitDesireAction(engine, desire),
        )
    }
}
