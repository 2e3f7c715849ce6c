/*
 * Runs engine.chooseStationWagon with the resource type fixed at construction, as a no-argument
 * callback.
 */
package ru.jalvitec.megapolis

internal class ChooseWagonAction(private val engine: GameEngine, private val type: ResourceType) : () -> Unit {
    override fun invoke() {
        engine.chooseStationWagon(type)
    }
}
