/*
 * Holds one station's serializable content: its scene, entry question, choices, several prompts, a
 * mirror template, an optional resource with an amount, and tags.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

/**
 * Only tags has a default, so decoded input may leave it out and get an empty list; resource may
 * be null.
 */
@Serializable
data class StationContent(
    val stationId: Int,
    val title: String,
    val scene: String,
    val entryQuestion: String,
    val choices: List<StationChoice>,
    val yinPrompt: String,
    val yangPrompt: String,
    val bodyPrompt: String,
    val mirrorTemplate: String,
    val actionPrompt: String,
    val resource: ResourceType?,
    val resourceAmount: Int,
    val missingWagonPrompt: String,
    val safetyExit: String,
    val tags: List<String> = emptyList(),
)
