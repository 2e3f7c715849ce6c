/*
 * Serializable log entry that pairs a JourneyEventKind with a title and detail text.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class JourneyEvent(
    val kind: JourneyEventKind,
    val title: String,
    val detail: String,
)
