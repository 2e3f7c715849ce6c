/*
 * Zero-argument callback that forwards SILENCE to the wrapped onRespond handler.
 */
package ru.jalvitec.megapolis

class GodSituationSilenceAction(
    private val onRespond: (GodResponse) -> Unit
) : () -> Unit {
    override fun invoke() = onRespond(GodResponse.SILENCE)
}
