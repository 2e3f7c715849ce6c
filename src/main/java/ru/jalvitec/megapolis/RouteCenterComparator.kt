/*
 * Sorts routes so that those whose nodes lie closest on average to the middle of the map come
 * first.
 */
package ru.jalvitec.megapolis

import kotlin.math.sqrt

// Orders routes by the average distance of their nodes from the centre of the map
class RouteCenterComparator(
    private val graph: BoardGraph,
    private val minX: Float,
    private val maxX: Float,
    private val minY: Float,
    private val maxY: Float
) : Comparator<BoardRoute> {
    /**
     * The rawNx and rawNy values of each node are offset by 0.5 and turned into a Euclidean
     * distance, then averaged per route. compareValues puts the smaller mean first, and the
     * distances are recomputed on every comparison.
     */
    override fun compare(a: BoardRoute, b: BoardRoute): Int = compareValues(
        a.nodes.map(graph::node).map { node ->
            val dx = rawNx(minX, maxX, node) - 0.5f
            val dy = rawNy(minY, maxY, node) - 0.5f
            sqrt(dx * dx + dy * dy)
        }.average(),
        b.nodes.map(graph::node).map { node ->
            val dx = rawNx(minX, maxX, node) - 0.5f
            val dy = rawNy(minY, maxY, node) - 0.5f
            sqrt(dx * dx + dy * dy)
        }.average()
    )
}
