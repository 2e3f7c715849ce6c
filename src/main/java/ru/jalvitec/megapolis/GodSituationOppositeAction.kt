/*
 * Zero-argument callback that forwards OPPOSITE to the wrapped onRespond handler.
 */
package ru.jalvitec.megapolis

class GodSituationOppositeAction(
    private val onRespond: (GodResponse) -> Unit
) : () -> Unit {
    override fun invoke() = onRespond(GodResponse.OPPOSITE)
}
