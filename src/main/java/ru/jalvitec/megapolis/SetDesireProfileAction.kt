/*
 * Adapts the engine's desire-profile setter to a three-argument callback that runs through update.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState

internal class SetDesireProfileAction(private val engine: GameEngine, private val onStateChanged: (GameState) -> Unit, private val state: MutableState<GameState>) : (List<ResourceType>, ResourceType, GrammaticalForm) -> Unit {
    override fun invoke(priority: List<ResourceType>, protectedType: ResourceType, form: GrammaticalForm) {
        // The first priority entry is passed separately along with the whole list; an empty list
        // makes first() throw before the engine is called.
        update(engine, onStateChanged, state) { engine.setDesireProfile(priority.first(), protectedType, form, priority) }
    }
}
