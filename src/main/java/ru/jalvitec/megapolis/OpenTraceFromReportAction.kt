/*
 * Animates the pager to the trace page when invoked as a no-argument callback from the report.
 */
package ru.jalvitec.megapolis

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenTraceFromReportAction(private val scope: CoroutineScope, private val pagerState: PagerState) : () -> Unit {
    override fun invoke() {
        // The animation is launched in the given scope, so invoke returns before scrolling
        // finishes.
        scope.launch { pagerState.animateScrollToPage(JourneySection.TRACE.ordinal) }
    }
}
