/*
 * No-argument callback that calls engine.resolveStation; ResolveStationClick passes it to update
 * as the transform.
 */
package ru.jalvitec.megapolis

internal class ResolveStationAction(private val engine: GameEngine) : () -> Unit {
    override fun invoke() {
        engine.resolveStation()
    }
}
