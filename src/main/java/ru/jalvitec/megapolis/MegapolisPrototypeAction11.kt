package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

/**
 * Implements Function1 so an instance can stand in for a (ResourceType) -> Unit callback.
 */
internal class MegapolisPrototypeAction11(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : Function1<ResourceType, Unit> {
    override fun invoke(resource: ResourceType) {
        MegapolisPrototype.update(engine, onStateChanged, state) { engine.ensureResource(resource) }
    }
}
