/*
 * Zero-argument callback that forwards ACCEPT to the wrapped onRespond handler.
 */
package ru.jalvitec.megapolis

class GodSituationAcceptAction(
    private val onRespond: (GodResponse) -> Unit
) : () -> Unit {
    override fun invoke() = onRespond(GodResponse.ACCEPT)
}
