/*
 * Holds one serializable final report, with required text fields and evidence list, plus optional
 * god positions, priority comparison and four record lines that default to a shared placeholder
 * string.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates the serializer; fields with defaults may be missing
 * from decoded input and then take those defaults.
 */
@Serializable
data class FinalReport(
    val desire: String,
    val profileLine: String,
    val evidence: List<String>,
    val resourceLine: String,
    val godPositions: List<String> = emptyList(),
    val hypothesis: String,
    val experiment: String,
    val expectedPriorityLine: String = "Нет записи",
    val depotOrderLine: String = "Нет записи",
    val entryTrainLine: String = "Нет записи",
    val actualPriorityLine: String = "Нет записи",
    val priorityComparison: List<String> = emptyList(),
)
