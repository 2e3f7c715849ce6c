package ru.jalvitec.megapolis

import android.content.Context
import kotlinx.serialization.json.Json

// The three asset loaders. A pack that its validator faults is refused, never shown.
private fun Context.readAsset(name: String): String =
    assets.open(name).bufferedReader().use { it.readText() }

class StationContentRepository {
    fun load(context: Context): StationContentPack = decode(context.readAsset("stations.json"))

    internal fun decode(text: String): StationContentPack {
        val pack = Json.decodeFromString<StationContentPack>(text)
        val problems = StationContentValidator.validate(pack)
        require(problems.isEmpty()) { "Пакет станций отклонён: ${problems.joinToString(" ")}" }
        return pack
    }
}

class BoardGraphRepository {
    fun load(context: Context): BoardGraph = decode(context.readAsset("board_graph.json"))

    internal fun decode(text: String): BoardGraph {
        val graph = Json.decodeFromString<BoardGraph>(text)
        val problems = BoardGraphValidator.validate(graph)
        require(problems.isEmpty()) { "Граф города отклонён: ${problems.joinToString("; ")}" }
        return graph
    }
}

class WorldNameRepository {
    // Coverage of the graph is checked by withWorldNames.
    fun load(context: Context): WorldNamePack = Json.decodeFromString(context.readAsset("world_names.json"))
}
