package ru.jalvitec.megapolis

import androidx.compose.ui.graphics.Color

// The screen's palette: night background, paper cards with their ink, brass accents.
val Night = Color(0xFF15131A)
val Paper = Color(0xFFF3EBDD)
val PaperInk = Color(0xFF2A2430)
val Brass = Color(0xFFB08D4A)
val BrassLight = Color(0xFFE3C27A)
