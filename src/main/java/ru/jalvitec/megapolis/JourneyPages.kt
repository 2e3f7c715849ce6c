package ru.jalvitec.megapolis

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// SKELETON (owned by the screen part 3 helper): the TRACE and CARDS pages and the dream moments.
@Composable
internal fun TracePage(
    state: GameState,
    sessions: List<JourneySession>,
    activeSessionId: String,
    onStartNew: () -> Unit,
    onResumeSession: (String) -> Unit,
    onDeleteSession: (String) -> Unit,
) {
    Text(JourneySection.TRACE.title)
}

@Composable
internal fun CardsPage(state: GameState) {
    Text(JourneySection.CARDS.title)
}

// Drawn over the whole screen; shows the current dream moment, if any, until its action dismisses it.
@Composable
internal fun DreamMomentLayer(state: GameState) {
}
