package ru.jalvitec.megapolis

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.sqrt

// The city stages MAP, GOD_SITUATION, GATE_REVIEW and FINALE; the map itself is in CityMap.kt.
@Composable
internal fun CityStage(
    engine: GameEngine,
    state: GameState,
    stateDelegate: MutableState<GameState>,
    onStateChanged: (GameState) -> Unit,
    boardGraph: BoardGraph,
    pagerState: PagerState,
) {
    when (state.stage) {
        GameStage.MAP -> CityMap(engine, state, stateDelegate, onStateChanged, boardGraph, pagerState)
        GameStage.GOD_SITUATION -> GodSituationStage(engine, state, stateDelegate, onStateChanged)
        GameStage.GATE_REVIEW -> GateReviewStage(engine, state, stateDelegate, onStateChanged, boardGraph)
        GameStage.FINALE -> FinaleStage(state, pagerState)
        else -> Unit
    }
}

@Composable
internal fun CityHeading(text: String) {
    Text(text, color = BrassLight, fontWeight = FontWeight.Bold, fontSize = 13.sp, letterSpacing = 1.sp)
}

@Composable
internal fun CityLine(text: String) {
    Text(text, color = Paper)
}

// The god's art by route and kind, e.g. god_ares_view; null when no such drawable is shipped.
internal fun godArt(routeId: String, kind: String): Int? = drawablesByName["god_${routeId.lowercase()}_$kind"]

@Composable
private fun GodSituationStage(
    engine: GameEngine,
    state: GameState,
    stateDelegate: MutableState<GameState>,
    onStateChanged: (GameState) -> Unit,
) {
    val situation = state.activeGodSituation ?: return
    val voice = GodPathVoices.require(situation.routeId)
    val price = CityJourneyRules.costForGod(situation.routeId)
    val respond = ResolveGodSituationAction(engine, onStateChanged, stateDelegate)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        godArt(situation.routeId, "view")?.let { art ->
            Image(
                painterResource(art),
                contentDescription = voice.title,
                modifier = Modifier.fillMaxWidth().height(180.dp),
                contentScale = ContentScale.Fit,
            )
        }
        CityHeading("${voice.title.uppercase()} · ${situation.stationName}")
        CityLine(voice.role)
        CityLine(situation.prompt)
        CityLine("Предлагает: ${voice.offer}")
        CityLine("Возражение: ${voice.objection}")
        CityLine("Другой ход: ${voice.opposite}")
        CityLine(
            when {
                state.emergencyBrakeArmed -> "Цена: аварийный тормоз взведён — город заплатит за тебя."
                price != null && price == state.desireProfile?.protectedCost ->
                    "Цена: «${price.title}» — твоя защищённая граница; вместо платы вырастет напряжение."
                price != null -> "Цена ответа: «${price.title}». Молчание не платит, но добавляет напряжение."
                else -> "Цена ответа: первый вагон с ресурсом."
            }
        )
        Button(GodSituationAcceptAction(respond), Modifier.fillMaxWidth()) { Text("Принять") }
        Button(GodSituationObjectAction(respond), Modifier.fillMaxWidth()) { Text("Возразить") }
        Button(GodSituationOppositeAction(respond), Modifier.fillMaxWidth()) { Text("Сделать по-другому") }
        OutlinedButton(GodSituationSilenceAction(respond), Modifier.fillMaxWidth()) { Text("Промолчать", color = Paper) }
    }
}

@Composable
private fun GateReviewStage(
    engine: GameEngine,
    state: GameState,
    stateDelegate: MutableState<GameState>,
    onStateChanged: (GameState) -> Unit,
    boardGraph: BoardGraph,
) {
    val eligibility = CityJourneyRules.exitEligibility(state, boardGraph)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CityHeading("ПРОВЕРКА ВЫХОДА")
        if (eligibility.allowed) CityLine("Все отметки на месте: ворота открыты.")
        eligibility.reasons.forEach { CityLine("• $it") }
        if (eligibility.allowed) {
            Button(CompleteJourneyAction(engine, onStateChanged, stateDelegate), Modifier.fillMaxWidth()) {
                Text("Завершить путешествие")
            }
        }
        OutlinedButton(ReturnToCityAction(engine, onStateChanged, stateDelegate), Modifier.fillMaxWidth()) {
            Text("Вернуться в город", color = Paper)
        }
    }
}

@Composable
private fun FinaleStage(state: GameState, pagerState: PagerState) {
    val report = state.finalReport ?: return
    val scope = rememberCoroutineScope()
    val sections = listOf(
        "ЖЕЛАНИЕ" to listOf(report.desire),
        "УСЛОВИЯ" to listOf(report.profileLine),
        "ПОВТОРЫ" to report.evidence,
        "СИЛЫ НА ВЫХОДЕ" to listOf(report.resourceLine),
        "ПОЗИЦИИ БОГОВ" to report.godPositions,
        "ВЕРСИЯ" to listOf(report.hypothesis),
        "ПРОВЕРКА НА ЗАВТРА" to listOf(report.experiment),
        "ОЖИДАЛОСЬ" to listOf(report.expectedPriorityLine),
        "ДЕПО" to listOf(report.depotOrderLine),
        "СОСТАВ НА ВЪЕЗДЕ" to listOf(report.entryTrainLine),
        "ВЫШЛО" to listOf(report.actualPriorityLine),
        "СРАВНЕНИЕ" to report.priorityComparison,
    )
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        CityHeading("ОТЧЁТ О ПОЕЗДКЕ")
        sections.forEach { (title, lines) ->
            CityHeading(title)
            lines.forEach { CityLine(it) }
        }
        Button(OpenTraceFromReportAction(scope, pagerState), Modifier.fillMaxWidth()) { Text("Открыть след") }
    }
}

internal fun rawNx(minX: Float, maxX: Float, node: BoardNode): Float =
    if (maxX > minX) (node.x - minX) / (maxX - minX) else 0.5f

internal fun rawNy(minY: Float, maxY: Float, node: BoardNode): Float =
    if (maxY > minY) (node.y - minY) / (maxY - minY) else 0.5f

/**
 * The node's normalised position, pulled a quarter of the way onto the ring of its first route
 * (more central routes have smaller rings); a node with no ring keeps its position.
 */
internal fun ringPosition(ringRadiusByRouteId: Map<String, Float>, minX: Float, maxX: Float, minY: Float, maxY: Float, node: BoardNode): Offset {
    val dx = rawNx(minX, maxX, node) - 0.5f
    val dy = rawNy(minY, maxY, node) - 0.5f
    val distance = sqrt(dx * dx + dy * dy)
    val radius = node.routes.firstNotNullOfOrNull(ringRadiusByRouteId::get)
    val scale = if (radius == null || distance == 0f) 1f else 1f + 0.25f * (radius / distance - 1f)
    return Offset(0.5f + dx * scale, 0.5f + dy * scale)
}

// Screen fraction of the canvas: the camera's centre sits at 0.5, distances grow by the zoom.
internal fun sx(ringRadiusByRouteId: Map<String, Float>, minX: Float, maxX: Float, minY: Float, maxY: Float, cameraX: State<Float>, cameraZoom: State<Float>, node: BoardNode): Float =
    0.5f + (ringPosition(ringRadiusByRouteId, minX, maxX, minY, maxY, node).x - cameraX.value) * cameraZoom.value

internal fun sy(ringRadiusByRouteId: Map<String, Float>, minX: Float, maxX: Float, minY: Float, maxY: Float, cameraY: State<Float>, cameraZoom: State<Float>, node: BoardNode): Float =
    0.5f + (ringPosition(ringRadiusByRouteId, minX, maxX, minY, maxY, node).y - cameraY.value) * cameraZoom.value

// "#RRGGBB" → an opaque colour.
internal fun routeColor(color: String): Color = Color(0xFF000000 or color.removePrefix("#").toLong(16))

internal fun districtMapScreenX(cameraX: State<Float>, cameraZoom: State<Float>, stop: MapStop): Float =
    0.5f + (stop.x - cameraX.value) * cameraZoom.value

internal fun districtMapScreenY(cameraY: State<Float>, cameraZoom: State<Float>, stop: MapStop): Float =
    0.5f + (stop.y - cameraY.value) * cameraZoom.value
