/*
 * Zero-argument callback that forwards OBJECT to the wrapped onRespond handler.
 */
package ru.jalvitec.megapolis

class GodSituationObjectAction(
    private val onRespond: (GodResponse) -> Unit
) : () -> Unit {
    override fun invoke() = onRespond(GodResponse.OBJECT)
}
