/*
 * Stateless no-op callback, usable wherever a () -> Unit handler is required.
 */
package ru.jalvitec.megapolis

object DreamMomentOverlayEmpty : () -> Unit {
    override fun invoke() = Unit
}
