package ru.jalvitec.megapolis

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

// SKELETON (owned by the screen part 2 helper): the city stages MAP, GOD_SITUATION, GATE_REVIEW, FINALE.
@Composable
internal fun CityStage(
    engine: GameEngine,
    state: GameState,
    stateDelegate: MutableState<GameState>,
    onStateChanged: (GameState) -> Unit,
    boardGraph: BoardGraph,
    pagerState: PagerState,
) {
    Text(state.stage.name)
}

internal fun rawNx(minX: Float, maxX: Float, node: BoardNode): Float = TODO()
internal fun rawNy(minY: Float, maxY: Float, node: BoardNode): Float = TODO()
internal fun sx(ringRadiusByRouteId: Map<String, Float>, minX: Float, maxX: Float, minY: Float, maxY: Float, cameraX: State<Float>, cameraZoom: State<Float>, node: BoardNode): Float = TODO()
internal fun sy(ringRadiusByRouteId: Map<String, Float>, minX: Float, maxX: Float, minY: Float, maxY: Float, cameraY: State<Float>, cameraZoom: State<Float>, node: BoardNode): Float = TODO()
internal fun routeColor(color: String): Color = TODO()
internal fun districtMapBoardScale(boardScale: MutableState<Float>): Float = TODO()
internal fun setDistrictMapBoardScale(boardScale: MutableState<Float>, value: Float): Unit = TODO()
internal fun districtMapBoardOffset(boardOffset: MutableState<Offset>): Offset = TODO()
internal fun setDistrictMapBoardOffset(boardOffset: MutableState<Offset>, value: Offset): Unit = TODO()
internal fun districtMapScreenX(cameraX: State<Float>, cameraZoom: State<Float>, stop: MapStop): Float = TODO()
internal fun districtMapScreenY(cameraY: State<Float>, cameraZoom: State<Float>, stop: MapStop): Float = TODO()
