/*
 * Immutable record holding a card's visual key, optional art type, kind and text fields.
 */
package ru.jalvitec.megapolis

data class JourneyCard(
    val visualKey: String,
    val artType: String?,
    val kind: String,
    val title: String,
    val body: String,
    val consequence: String,
)
