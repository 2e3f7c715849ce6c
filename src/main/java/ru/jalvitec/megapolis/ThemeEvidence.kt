package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

/**
 * Serializable record of one station answer grouped under a tag.
 */
@Serializable
data class ThemeEvidence(
    val tag: String,
    val stationTitle: String,
    val choiceLabel: String,
    val reflection: String
)
