package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class ContinueJourneyAction(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : () -> Unit {
    override fun invoke() {
        // Wrapped in update like the other engine actions, not called directly.
        update(engine, onStateChanged, state) { engine.continueJourney() }
    }
}
