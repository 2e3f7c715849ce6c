/*
 * Collects readable problems in a board graph instead of throwing on the first one, so an empty
 * list means every check passed. It checks the schema version, empty or duplicate node ids, edges
 * and route stops that name unknown nodes, self-loops, consecutive route stops with no edge
 * between them, and nodes unreachable from the first node.
 */
package ru.jalvitec.megapolis

object BoardGraphValidator {
    fun validate(graph: BoardGraph): List<String> = buildList {
        if (graph.schemaVersion != 1) add("Неподдерживаемая schemaVersion: ${graph.schemaVersion}")
        if (graph.nodes.isEmpty()) add("Граф не содержит нод")
        val ids = graph.nodes.map { it.id }
        // Duplicates are found by comparing counts: ids [1, 2, 2] give 2 distinct against 3, which
        // adds one message however many repeats there are.
        if (ids.distinct().size != ids.size) add("ID нод должны быть уникальными")
        val idSet = ids.toSet()
        graph.edges.forEach { edge ->
            if (edge.from !in idSet || edge.to !in idSet) add("Ребро ${edge.from}-${edge.to} ссылается на отсутствующую ноду")
            if (edge.from == edge.to) add("Петля на ноде ${edge.from}")
        }
        graph.routes.forEach { route ->
            if (route.nodes.size < 2) add("Маршрут ${route.id} слишком короткий")
            route.nodes.filterNot { it in idSet }.forEach { add("Маршрут ${route.id}: нет ноды $it") }
            // Consecutive stops are paired, so route [1, 2, 3] checks 1-2 and 2-3, while a
            // one-stop route yields no pairs.
            route.nodes.zipWithNext().forEach { (from, to) ->
                if (!graph.containsEdge(from, to)) add("Маршрут ${route.id}: отсутствует ребро $from-$to")
            }
        }
        if (idSet.isNotEmpty()) {
            // Connectivity check: breadth-first search from the first node
            val visited = mutableSetOf(ids.first())
            val queue = ArrayDeque<Int>().apply { add(ids.first()) }
            while (queue.isNotEmpty()) {
                // Only listed ids are walked: an edge to a missing node is reported above.
                val id = queue.removeFirst()
                idSet.filter { graph.containsEdge(id, it) }.forEach { next ->
                    if (visited.add(next)) queue.add(next)
                }
            }
            // The comparison uses distinct ids, so duplicate ids alone never report a split.
            if (visited.size != idSet.size) add("Граф разделён: достижимо ${visited.size} из ${idSet.size}")
        }
    }
}
