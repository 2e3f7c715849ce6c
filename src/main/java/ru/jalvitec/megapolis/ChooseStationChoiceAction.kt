/*
 * Serves as a (String) -> Unit callback that forwards a station choice to
 * engine.chooseStationChoice through update, along with the state callback and holder.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class ChooseStationChoiceAction(
    private val engine: GameEngine,
    private val onStateChanged: (GameState) -> Unit,
    private val stateDelegate: MutableState<GameState>
) : (String) -> Unit {
    override fun invoke(choice: String) {
        update(engine, onStateChanged, stateDelegate) { engine.chooseStationChoice(choice) }
    }
}
