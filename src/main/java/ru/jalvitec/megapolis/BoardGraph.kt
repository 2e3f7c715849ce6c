/*
 * Models a serializable board as nodes, routes and undirected edges, with lookup maps and
 * adjacency built lazily on first use. Route movement relies on routeNeighbors, which finds the
 * previous and next nodes along a route and wraps around on closed routes. stopKind classifies
 * each node by whether it ends an open resource route, how many routes pass through it and its id.
 * travelSegment walks one route from a start node until the budget runs out or it reaches a stop
 * that is not a pass-through.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
data class BoardGraph(
    val schemaVersion: Int,
    val prototype: String,
    val nodes: List<BoardNode>,
    val routes: List<BoardRoute>,
    val edges: List<BoardEdge>
) {
    /**
     * With duplicate ids, associateBy keeps the last node.
     */
    private val byId by lazy { nodes.associateBy { it.id } }

    private val routesById by lazy { routes.associateBy { it.id } }

    /**
     * Each edge is recorded in both directions, so containsEdge(a, b) equals containsEdge(b, a).
     */
    private val adjacency: Map<Int, List<Int>> by lazy {
        buildMap<Int, MutableList<Int>> {
            edges.forEach { edge ->
                getOrPut(edge.from) { mutableListOf() } += edge.to
                getOrPut(edge.to) { mutableListOf() } += edge.from
            }
        }
    }

    fun node(id: Int): BoardNode = byId[id] ?: throw IllegalArgumentException("Неизвестная нода $id")
    fun route(id: String): BoardRoute = routesById[id] ?: throw IllegalArgumentException("Неизвестный маршрут $id")

    fun neighbors(id: Int): List<BoardNode> =
        adjacency[id].orEmpty().map(::node)

    fun containsEdge(a: Int, b: Int): Boolean =
        adjacency[a].orEmpty().contains(b)

    fun routesAt(nodeId: Int): List<BoardRoute> =
        node(nodeId).routes.mapNotNull(routesById::get).ifEmpty {
            routes.filter { nodeId in it.nodes }
        }

    fun routeNeighbors(nodeId: Int, routeId: String): List<BoardNode> {
        val route = route(routeId)
        // A node may occur several times in one route, so every occurrence adds its neighbors.
        // Example: closed route [1,2,3] at node 1 gives 3 by wrap-around, then 2.
        val indexes = route.nodes.mapIndexedNotNull { index, value -> index.takeIf { value == nodeId } }
        return indexes.flatMap { index ->
            buildList {
                if (index > 0) add(route.nodes[index - 1])
                else if (route.closed) add(route.nodes.last())
                if (index < route.nodes.lastIndex) add(route.nodes[index + 1])
                else if (route.closed) add(route.nodes.first())
            }
        }.distinct().map(::node)
    }

    fun resourceRoutes(): List<BoardRoute> =
        routes.filter { it.kind == "resource" }

    /**
     * Open resource routes contribute both endpoints, closed ones none; this is recomputed on
     * every call.
     */
    fun gateNodeIds(): Set<Int> =
        resourceRoutes().flatMap { route ->
            if (route.closed) emptyList()
            else listOf(route.nodes.first(), route.nodes.last())
        }.toSet()

    /**
     * Branch order decides ties: node 10 on two routes is INTERCHANGE, not CONVERSATION.
     */
    fun stopKind(nodeId: Int): BoardStopKind = when {
        nodeId in gateNodeIds() -> BoardStopKind.SPECIAL
        routesAt(nodeId).size >= 2 -> BoardStopKind.INTERCHANGE
        nodeId % 5 == 0 -> BoardStopKind.CONVERSATION
        else -> BoardStopKind.PASS_THROUGH
    }

    fun hasConversation(nodeId: Int): Boolean =
        nodeId !in gateNodeIds() &&
            (nodeId % 5 == 0 || (routesAt(nodeId).size >= 2 && nodeId % 7 == 0))

    fun travelSegment(fromId: Int, routeId: String, firstNodeId: Int, budget: Int): List<BoardNode> {
        require(budget in 1..5) { "Бюджет хода должен быть от 1 до 5" }
        // firstNodeId must be adjacent to fromId along this route.
        require(routeNeighbors(fromId, routeId).any { it.id == firstNodeId })

        val visited = mutableListOf<BoardNode>()
        var previous = fromId
        var current = firstNodeId
        repeat(budget) { index ->
            val node = node(current)
            visited += node

            // the move ends on the last step of the budget or at any stop that is not a pass-through
            if (index == budget - 1 || stopKind(node.id) != BoardStopKind.PASS_THROUGH) return visited
            // On an open route's end, or a two-node closed route where the only neighbor is
            // previous, the move stops early.
            val next = routeNeighbors(current, routeId).firstOrNull { it.id != previous } ?: return visited
            previous = current
            current = next.id
        }
        return visited
    }
}
