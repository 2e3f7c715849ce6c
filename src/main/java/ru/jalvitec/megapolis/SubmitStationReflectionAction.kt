/*
 * Calls engine.submitStationReflection directly with a reflection fixed at construction, without
 * using update or any state callback.
 */
package ru.jalvitec.megapolis

internal class SubmitStationReflectionAction(
    private val engine: GameEngine,
    private val reflection: String
) : () -> Unit {
    override fun invoke() {
        engine.submitStationReflection(reflection)
    }
}
