/*
 * Holds one game session's state as a single immutable value, covering the current stage, the
 * desire and its profile, depot progress, the trains, the current station, map position, journey
 * counters, the gathered evidence and the final report. Because every property is a val, a changed
 * state can only be made as a new instance, usually with copy().
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so GameState() is a starting state at GameStage.TICKET with an
 * empty Train(), map stop "crossroads", the emergency brake available, all counters at zero and
 * every collection empty. When decoding, kotlinx.serialization fills any absent field from its
 * default. This means a new property with a default still lets older encoded states load.
 */
@Serializable
data class GameState(
    val stage: GameStage = GameStage.TICKET,
    val desire: String = "",
    val desireProfile: DesireProfile? = null,
    val grammaticalForm: GrammaticalForm = GrammaticalForm.NEUTRAL,
    val mode: PathMode? = null,
    val startResource: ResourceType? = null,
    val direction: TravelDirection? = null,
    val depotOrder: List<ResourceType> = emptyList(),
    val depotPosition: Int = 0,
    val depotRolls: List<Int?> = emptyList(),
    val depotChoicePending: Boolean = false,
    val entryTrain: Train? = null,
    val train: Train = Train(),
    val suburbTurn: Int = 0,
    val lastSystemText: String = "",
    val events: List<JourneyEvent> = emptyList(),
    val currentStation: StationContent? = null,
    val stationChoice: StationChoice? = null,
    val stationReflection: String = "",
    val stationResolved: Boolean = false,
    val stationTrainChanged: Boolean? = null,
    val stationWagonChoicePending: Boolean = false,
    val mapStopId: String = "crossroads",
    val currentNodeId: Int? = null,
    val previousNodeId: Int? = null,
    val activeRouteId: String? = null,
    val meaningfulStops: Int = 0,
    val godPathsSeen: Set<String> = emptySet(),
    val resourcesSpent: Int = 0,
    val godPricesFaced: Int = 0,
    val strain: Int = 0,
    val godStops: Int = 0,
    val movementBudget: Int = 0,
    val gateBlockRoll: Int? = null,
    val cityFreeChoice: Boolean = false,
    val forcedRouteId: String? = null,
    val forcedFirstNodeId: Int? = null,
    val emergencyBrakeAvailable: Boolean = true,
    val emergencyBrakeArmed: Boolean = false,
    val lastStopKind: BoardStopKind? = null,
    val consecutivePassStops: Int = 0,
    val protectedBoundaryEncounters: Int = 0,
    val themeEvidence: Map<String, List<ThemeEvidence>> = emptyMap(),
    val stationMemoryQuestion: String? = null,
    val finalReport: FinalReport? = null,
    val visitedNodeIds: Set<Int> = emptySet(),
    val travelTrail: List<Int> = emptyList(),
    val lastTravelSegment: List<Int> = emptyList(),
    val activeGodSituation: GodSituation? = null,
    val usedStationIds: Set<Int> = emptySet(),
    val godPositionEvidence: List<GodPositionEvidence> = emptyList(),
    val proposedExperiments: List<String> = emptyList()
)
