/*
 * Animates the pager to the page whose index is the section's ordinal, so sections and pages must
 * share one order.
 */
package ru.jalvitec.megapolis

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollPagerToSection(pagerState: PagerState, section: JourneySection) {
    pagerState.animateScrollToPage(section.ordinal)
}
