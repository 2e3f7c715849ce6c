/*
 * Animates the pager to the trace page when invoked as a no-argument callback from the map.
 */
package ru.jalvitec.megapolis

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenTraceFromMapAction(private val scope: CoroutineScope, private val pagerState: PagerState) : () -> Unit {
    override fun invoke() {
        // The page index is the section's ordinal, so pager pages must follow enum order.
        scope.launch { pagerState.animateScrollToPage(JourneySection.TRACE.ordinal) }
    }
}
