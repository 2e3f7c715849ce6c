/*
 * Plays a die spin animation, then, for a non-zero result, picks a route and destination from the
 * current node, publishes a preview segment and animates the train along it. The rolling,
 * dieIsBlank and trainPreviewing states are set at the start and reset at the end, so the UI sees
 * one roll in progress until onRoll has run.
 */
package ru.jalvitec.megapolis

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlin.random.Random

suspend fun rollAndMove(
    result: Int,
    graph: BoardGraph,
    currentId: Int,
    movementProgress: Animatable<Float, AnimationVector1D>,
    onRoll: (Int?) -> Unit,
    rolling: MutableState<Boolean>,
    dieIsBlank: MutableState<Boolean>,
    dieMotion: Animatable<Float, AnimationVector1D>,
    dieFace: MutableState<Int?>,
    state: GameState,
    previewTravelSegment: MutableState<List<Int>>,
    trainPreviewing: MutableState<Boolean>
) {
    rolling.value = true
    dieIsBlank.value = false
    // Eleven spin frames, each 10 ms slower than the last, from 62 ms up to 162 ms and about 1.23
    // s in total, with a random face shown on each.
    repeat(11) { index ->
        dieFace.value = Random.nextInt(1, 6)
        dieMotion.snapTo(0f)
        dieMotion.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 62 + index * 10)
        )
    }
    // A result of 0 shows a blank die with a null face; the 650 ms pause then holds the final face
    // before any movement.
    dieFace.value = result.takeIf { it != 0 }
    dieIsBlank.value = result == 0
    delay(650)
    if (result != 0) {
        // Candidate moves are (route id, neighbour id) pairs over every route through currentId;
        // distinct drops pairs repeated across routes.
        val options = graph.routesAt(currentId)
            .flatMap { route ->
                graph.routeNeighbors(currentId, route.id).map { route.id to it.id }
            }
            .distinct()
        val previousStationId = state.previousNodeId
        // Example of the pick below: a result of 5 with three options selects index (5 - 1) % 3 =
        // 1, so results above the option count wrap round the list.
        val filteredOptions = options.filter { (_, stationId) -> stationId != previousStationId }
        // The die result picks one option, avoiding the station the train just came from when possible
        val selectedOption = (if (filteredOptions.isNotEmpty()) filteredOptions else options).let { it[(result - 1) % it.size] }
        val selectedRouteId = selectedOption.first
        val selectedDestinationId = selectedOption.second
        // The preview starts at currentId, followed by the node ids that travelSegment returns for
        // the chosen route, destination and step count.
        previewTravelSegment.value = listOf(currentId) + graph.travelSegment(currentId, selectedRouteId, selectedDestinationId, result).map { it.id }
        trainPreviewing.value = true
        movementProgress.snapTo(0f)
        movementProgress.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 1_900)
        )
    }
    // Runs after the 1.9 s movement, or straight after the pause for a blank roll, and before the
    // preview and flags are cleared; a result of 0 is reported as null.
    onRoll(result.takeIf { it != 0 })
    previewTravelSegment.value = emptyList()
    trainPreviewing.value = false
    rolling.value = false
}
