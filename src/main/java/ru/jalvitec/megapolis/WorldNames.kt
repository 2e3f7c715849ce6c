/*
 * Renames every graph node from a name pack, and rejects a pack whose node-id set differs from the
 * graph's.
 */
package ru.jalvitec.megapolis

fun BoardGraph.withWorldNames(pack: WorldNamePack): BoardGraph {
    val boardIds = nodes.map(BoardNode::id).toSet()
    val registryIds = pack.names.map(WorldNameEntry::nodeId).toSet()
    require(registryIds == boardIds) {
        "Реестр должен покрывать весь граф: есть ${registryIds.size} из ${boardIds.size} нод"
    }

    // If a node id appears twice, associate keeps the last entry's name.
    val namesById = pack.names.associate { it.nodeId to it.name }
    val namedNodes = nodes.map { node ->
        namesById[node.id]?.let { node.copy(name = it) } ?: node
    }
    return copy(nodes = namedNodes)
}
