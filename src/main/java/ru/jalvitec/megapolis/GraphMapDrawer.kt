/*
 * Draws a transit board onto a Compose DrawScope in layers: the routes, the recent travel trail,
 * dark circles over unrevealed nodes, node markers, and then an animated train along the current
 * or preview segment. GraphMapDrawer holds every input and paints one frame each time it is
 * invoked as a draw lambda. Every screen position comes from nodeOffset, and the route curves
 * (buildRoutePath) and the train positions (trainPoint) are built on top of it. Each later layer
 * paints over the earlier ones, so the order of the steps in invoke sets what stays visible.
 */
package ru.jalvitec.megapolis

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

/**
 * The camera values are State objects, so each invocation reads their current values. A non-empty
 * previewTravelSegment takes the place of the state's last travel segment for the train.
 */
internal class GraphMapDrawer(
    private val graph: BoardGraph,
    private val state: GameState,
    private val movementProgress: Animatable<Float, AnimationVector1D>,
    private val ringRadiusByRouteId: Map<String, Float>,
    private val minX: Float,
    private val maxX: Float,
    private val minY: Float,
    private val maxY: Float,
    private val cameraX: State<Float>,
    private val cameraZoom: State<Float>,
    private val cameraY: State<Float>,
    private val revealedIds: Set<Int>,
    private val currentId: Int,
    private val neighbours: List<BoardNode>,
    private val pulse: Animatable<Float, AnimationVector1D>,
    private val previewTravelSegment: MutableState<List<Int>>
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Each route gets two faint strokes along its smoothed path. It then gets opaque straight
        // lines only on segments whose two end nodes are both revealed. A closed route also adds
        // the segment from its last node back to its first.
        val drawRoute = { route: BoardRoute ->
            val color = routeColor(route.color)
            val path = scope.buildRoutePath(graph, ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, route)
            scope.drawPath(path, color.copy(alpha = 0.055f), style = Stroke(width = 17f))
            scope.drawPath(path, color.copy(alpha = 0.18f), style = Stroke(width = route.width))
            val segments = route.nodes.zipWithNext() + if (route.closed) listOf(route.nodes.last() to route.nodes.first()) else emptyList()
            segments.forEach { (fromId, toId) ->
                if (fromId in revealedIds && toId in revealedIds) {
                    scope.drawLine(
                        color.copy(alpha = 0.90f),
                        scope.nodeOffset(ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, graph.node(fromId)),
                        scope.nodeOffset(ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, graph.node(toId)),
                        strokeWidth = route.width
                    )
                }
            }
        }
        // Routes are painted in the order of graph.routes, so a later route covers an earlier one
        // where they overlap.
        graph.routes.forEach(drawRoute)

        // The trail is turned into consecutive pairs and cut to the last 48 hops. A pair that is
        // not an edge of the graph is skipped.
        state.travelTrail.zipWithNext().takeLast(48).forEach { (a, b) ->
            if (graph.containsEdge(a, b)) {
                val start = scope.nodeOffset(ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, graph.node(a))
                val end = scope.nodeOffset(ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, graph.node(b))
                val direction = end - start
                val length = direction.getDistance().coerceAtLeast(1f)
                // The normal is the unit perpendicular scaled to 7.5 px, so the trail runs beside
                // the route line instead of on top of it. Clamping the length to 1 avoids a
                // division by zero when both ends share a point.
                val normal = Offset(-direction.y / length, direction.x / length) * 7.5f
                val rawPath = Path().apply {
                    moveTo(start.x + normal.x, start.y + normal.y)
                    lineTo(end.x + normal.x, end.y + normal.y)
                }
                // The dash pattern is 15 px drawn, then 12 px gap.
                scope.drawPath(rawPath, Color(0xFFB09447).copy(alpha = 0.86f), style = Stroke(width = 5f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(15f, 12f), 0f)))
                // At 30% and 65% along the offset line a small closed loop is drawn. The first
                // loop bends toward the normal side and the second away from it. The loop tip sits
                // about 1.45 × 7.5 ≈ 10.9 px off the line.
                listOf(0.30f, 0.65f).forEachIndexed { index, t ->
                    val center = start + direction * t + normal
                    val side = if (index == 0) 1f else -1f
                    val endBend = center + normal * (1.45f * side) + direction * 0.035f
                    val path = Path().apply {
                        moveTo(center.x, center.y)
                        // The two quadratic curves go out to endBend and back again. Their control
                        // points sit on opposite sides (0.35 and -0.20), which gives the loop its
                        // width.
                        quadraticBezierTo((center.x + endBend.x) / 2f + normal.x * 0.35f * side, (center.y + endBend.y) / 2f + normal.y * 0.35f * side, endBend.x, endBend.y)
                        quadraticBezierTo((center.x + endBend.x) / 2f - normal.x * 0.20f * side, (center.y + endBend.y) / 2f - normal.y * 0.20f * side, center.x, center.y)
                    }
                    scope.drawPath(path, Color(0xFFB09447).copy(alpha = 0.72f))
                }
            }
        }

        // These circles are drawn before the node markers, so every marker, revealed or not, still
        // shows on top.
        graph.nodes.filterNot { it.id in revealedIds }.forEach { node ->
            scope.drawCircle(Night.copy(alpha = 0.76f), radius = 34f, center = scope.nodeOffset(ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, node))
        }

        graph.nodes.forEach { node ->
            val point = scope.nodeOffset(ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, node)
            val isCurrent = node.id == currentId
            // neighbours is searched linearly once for each node.
            val isNeighbour = neighbours.any { it.id == node.id }
            // The halo radius follows pulse. For example, a pulse value of 1.2 gives a radius of
            // 45.6.
            if (isCurrent) scope.drawCircle(Brass.copy(alpha = 0.24f), radius = 38f * pulse.value, center = point)
            scope.drawCircle(
                color = when {
                    isCurrent -> BrassLight
                    isNeighbour -> Paper
                    node.id in state.visitedNodeIds -> Brass.copy(alpha = 0.72f)
                    else -> Color(0xFF302C35)
                },
                radius = when {
                    isCurrent -> 18f
                    isNeighbour -> 13f
                    else -> 9f
                },
                center = point
            )
            // The outline ring uses the same radius as the fill it surrounds.
            if (isCurrent || isNeighbour) {
                scope.drawCircle(
                    color = Night,
                    radius = if (isCurrent) 18f else 13f,
                    center = point,
                    style = Stroke(width = 2.5f)
                )
            }
        }

        // Ids that are not found in graph.nodes are dropped here, so the train path includes only
        // known nodes.
        val segment = previewTravelSegment.value.ifEmpty { state.lastTravelSegment }.mapNotNull { id ->
            graph.nodes.firstOrNull { it.id == id }
        }
        // trainPoint needs at least two nodes. Once the progress reaches 1, no train is drawn.
        if (segment.size > 1 && movementProgress.value < 1f) {
            val point = scope.trainPoint(segment, ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, movementProgress.value)
            // The heading comes from a point 0.035 progress behind the engine. The length clamp
            // avoids a division by zero when the two points meet.
            val behind = scope.trainPoint(segment, ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, (movementProgress.value - 0.035f).coerceAtLeast(0f))
            val direction = point - behind
            val length = direction.getDistance().coerceAtLeast(1f)
            val forward = direction * (1f / length)
            val normal = Offset(-forward.y, forward.x)
            // At least one car is drawn even with no wagons, and at most five.
            val cars = state.train.wagons.size.coerceIn(1, 5)
            val drawWagon = { distance: Float, color: Color ->
                val center = scope.trainPoint(segment, ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, (movementProgress.value - distance).coerceAtLeast(0f))
                scope.drawCircle(Night, radius = 14f, center = center)
                scope.drawCircle(color, radius = 9f, center = center)
                scope.drawCircle(Paper.copy(alpha = 0.72f), radius = 2.5f, center = center)
            }
            // Car i trails by (i + 1) × 0.055 progress, so three cars sit at 0.055, 0.11 and
            // 0.165. The colours alternate. The cars are drawn before the engine, so the engine
            // covers them.
            repeat(cars) { index -> drawWagon((index + 1) * 0.055f, if (index % 2 == 0) Brass else Color(0xFF7FA3C9)) }
            // The triangle's nose is 18 px ahead of the point, and its 24 px wide base is 11 px
            // behind.
            val engine = Path().apply {
                moveTo(point.x + forward.x * 18f, point.y + forward.y * 18f)
                lineTo(point.x - forward.x * 11f + normal.x * 12f, point.y - forward.y * 11f + normal.y * 12f)
                lineTo(point.x - forward.x * 11f - normal.x * 12f, point.y - forward.y * 11f - normal.y * 12f)
                close()
            }
            scope.drawCircle(Brass.copy(alpha = 0.28f), radius = 31f, center = point)
            scope.drawPath(engine, BrassLight)
            scope.drawPath(engine, Night, style = Stroke(width = 2.5f))
        }
    }
}

/**
 * The values from sx and sy are multiplied by the canvas width and height. Both coordinates of
 * center are replaced. sx receives cameraX and sy receives cameraY.
 */
private fun DrawScope.nodeOffset(
    ringRadiusByRouteId: Map<String, Float>,
    minX: Float,
    maxX: Float,
    minY: Float,
    maxY: Float,
    cameraX: State<Float>,
    cameraZoom: State<Float>,
    cameraY: State<Float>,
    node: BoardNode
): Offset = center.copy(
    x = size.width * sx(ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, node),
    y = size.height * sy(ringRadiusByRouteId, minX, maxX, minY, maxY, cameraY, cameraZoom, node)
)

// Smooth curve through the route's nodes; control handles are limited relative to the segment length.
private fun DrawScope.buildRoutePath(
    graph: BoardGraph,
    ringRadiusByRouteId: Map<String, Float>,
    minX: Float,
    maxX: Float,
    minY: Float,
    maxY: Float,
    cameraX: State<Float>,
    cameraZoom: State<Float>,
    cameraY: State<Float>,
    route: BoardRoute
): Path {
    // Each node id is mapped through graph.node, and each resulting node is then positioned with
    // nodeOffset.
    val points = route.nodes.map { id ->
        nodeOffset(ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, graph.node(id))
    }
    val path = Path()
    if (points.isNotEmpty()) {
        path.moveTo(points.first().x, points.first().y)
        // Two points give a straight line. A single point gives only a moveTo, which draws
        // nothing.
        if (points.size == 2) {
            path.lineTo(points.last().x, points.last().y)
        } else {
            // Closed routes wrap around, open routes clamp to their ends.
            fun point(index: Int): Offset =
                if (route.closed) points[(index % points.size + points.size) % points.size]
                else points[index.coerceIn(0, points.lastIndex)]

            // The handle length is capped at 24% of the segment length. For example, on a segment
            // of length 100 a handle of length 30 is scaled down to 24.
            fun capped(limitBase: Float, handle: Offset): Offset {
                val distance = handle.getDistance()
                val limit = limitBase * 0.24f
                return if (distance <= limit || distance == 0f) handle else handle * (limit / distance)
            }

            // A closed route gets one extra segment that runs from the last point back to the
            // first.
            val segmentCount = if (route.closed) points.size else points.size - 1
            for (i in 0 until segmentCount) {
                val previous = point(i - 1)
                val from = point(i)
                val to = point(i + 1)
                val next = point(i + 2)
                val segmentLength = (to - from).getDistance().coerceAtLeast(1f)
                // The handle tangents come from the neighbouring points. For example, if to minus
                // previous is (200, 0), the start handle is about (19.3, 0), which is under the
                // cap of 24 for a segment of length 100.
                val startHandle = capped(segmentLength, (to - previous) * 0.096666664f)
                val endHandle = capped(segmentLength, (next - from) * 0.096666664f)
                path.cubicTo(
                    from.x + startHandle.x, from.y + startHandle.y,
                    to.x - endHandle.x, to.y - endHandle.y,
                    to.x, to.y
                )
            }
        }
    }
    return path
}

// Position along the segment's polyline for a progress value in 0..1.
private fun DrawScope.trainPoint(
    segment: List<BoardNode>,
    ringRadiusByRouteId: Map<String, Float>,
    minX: Float,
    maxX: Float,
    minY: Float,
    maxY: Float,
    cameraX: State<Float>,
    cameraZoom: State<Float>,
    cameraY: State<Float>,
    progress: Float
): Offset {
    // Progress is mapped onto node-index space. With 4 nodes and progress 0.5, position is 1.5, so
    // the result lies halfway between node 1 and node 2.
    val position = progress.coerceIn(0f, 1f) * (segment.size - 1)
    // The clamp keeps index + 1 in range. At progress 1 with 4 nodes, index becomes 2 and the
    // fraction 1.0, which gives the last node.
    val index = position.toInt().coerceAtMost(segment.lastIndex - 1)
    val from = nodeOffset(ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, segment[index])
    val to = nodeOffset(ringRadiusByRouteId, minX, maxX, minY, maxY, cameraX, cameraZoom, cameraY, segment[index + 1])
    return from + (to - from) * (position - index)
}
