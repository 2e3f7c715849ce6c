package ru.jalvitec.megapolis

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Dimmed prompt asking the player what they want to change.
 */
internal val ticketPlaceholder: @Composable () -> Unit = {
    Text(
        text = "Что хочешь изменить?",
        color = PaperInk.copy(alpha = 0.62f),
    )
}

/**
 * Label for the player's own concrete example.
 */
internal val answerLabel: @Composable () -> Unit = {
    Text("Твой конкретный пример")
}
