package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

/**
 * Implements (ResourceType) -> Unit so an instance can stand in for a callback.
 */
internal class EnsureResourceAction(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : (ResourceType) -> Unit {
    override fun invoke(resource: ResourceType) {
        update(engine, onStateChanged, state) { engine.ensureResource(resource) }
    }
}
