/*
 * No-argument callback that sends the stored desire string to engine.submitDesire.
 */
package ru.jalvitec.megapolis

internal class SubmitDesireAction(private val engine: GameEngine, private val desire: String) : () -> Unit {
    override fun invoke() {
        engine.submitDesire(desire)
    }
}
