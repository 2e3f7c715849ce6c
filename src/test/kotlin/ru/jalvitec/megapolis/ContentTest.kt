/*
 * Checks the shipped assets and the validators under Robolectric. The station and board packs must
 * load clean, every board node must have a hop that is a real edge, and world names must cover the
 * nodes exactly. Malformed packs must be refused with their validator messages, and every god
 * route must have a voice and a price.
 */
package ru.jalvitec.megapolis

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ContentTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun shippedAssetsLoadPassTheValidatorsAndNameEveryNode() {
        val pack = StationContentRepository().load(context)
        assertEquals(emptyList<String>(), StationContentValidator.validate(pack))
        // The set is compared whole, so adding or removing a station fails here; ids 12 and 13 are
        // not in the pack.
        assertEquals(setOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 14), pack.stations.map { it.stationId }.toSet())

        val graph = BoardGraphRepository().load(context)
        assertEquals(emptyList<String>(), BoardGraphValidator.validate(graph))
        // Resource routes must come in ResourceType order, with ids equal to the enum names.
        assertEquals(ResourceType.entries.map { it.name }, graph.resourceRoutes().map { it.id })
        // The train enters at the first route's first node, which must not be a gate.
        assertFalse(graph.routes.first().nodes.first() in graph.gateNodeIds())
        // Every hop that routeNeighbors offers, closed rings' last→first included, is an edge,
        // as moveToNode demands; every node has somewhere to go.
        graph.nodes.forEach { node ->
            val hops = graph.routesAt(node.id).flatMap { route -> graph.routeNeighbors(node.id, route.id) }
            // A node with no hop would strand the train there.
            assertTrue("Нода ${node.id} тупиковая", hops.isNotEmpty())
            hops.forEach { assertTrue("${node.id}-${it.id}", graph.containsEdge(node.id, it.id)) }
        }

        val names = WorldNameRepository().load(context)
        val named = graph.withWorldNames(names)
        // Compared as maps, so every node must get exactly the name keyed by its id, and only
        // named nodes may appear.
        assertEquals(names.names.associate { it.nodeId to it.name }, named.nodes.associate { it.id to it.name })
    }

    @Test
    fun packsThatTheValidatorsFaultAreRefusedWithTheirMessages() {
        val noOther = MvpStations.gum.copy(choices = MvpStations.gum.choices.filter { it.id != "other" })
        val stationError = assertThrows(IllegalArgumentException::class.java) {
            // One pack breaks two rules, a wrong schemaVersion and a station without 'other', and
            // the refusal message carries both.
            StationContentRepository().decode(Json.encodeToString(StationContentPack(2, "t", listOf(noOther))))
        }
        assertTrue(stationError.message!!.contains("Поддерживается только schemaVersion=1."))
        assertTrue(stationError.message!!.contains("Станция 1: отсутствует вариант other."))

        val nodes = listOf(1, 2).map { BoardNode(it, it, "n$it", 0f, 0f, "station") }
        // The route lists nodes 1 and 2 but the edge list is empty, so decoding fails on the
        // missing 1-2 edge.
        val graph = BoardGraph(1, "t", nodes, listOf(BoardRoute("SPIRIT", "r", "#000000", nodes = listOf(1, 2))), emptyList())
        val graphError = assertThrows(IllegalArgumentException::class.java) {
            BoardGraphRepository().decode(Json.encodeToString(graph))
        }
        assertTrue(graphError.message!!.contains("Маршрут SPIRIT: отсутствует ребро 1-2"))
        val dangling = graph.copy(edges = listOf(BoardEdge(1, 2), BoardEdge(2, 3)))
        // With edge 1-2 present, the only fault left is the edge to node 3, which is absent from
        // the node list.
        assertEquals(listOf("Ребро 2-3 ссылается на отсутствующую ноду"), BoardGraphValidator.validate(dangling))
    }

    @Test
    fun everyGodRouteOfTheBoardHasAVoiceAndAnUnknownIdIsRefused() {
        val godRoutes = BoardGraphRepository().load(context).routes.filter { it.kind == "god" }
        // Each god route must have a voice with no blank text and a god cost, while a resource id
        // such as SPIRIT has no voice.
        assertTrue(godRoutes.size >= 3)
        godRoutes.forEach { route ->
            val voice = GodPathVoices.require(route.id)
            assertEquals(route.id, voice.routeId)
            assertTrue(listOf(voice.title, voice.offer, voice.objection, voice.opposite).none { it.isBlank() })
            assertTrue(CityJourneyRules.costForGod(route.id) != null)
        }
        assertThrows(IllegalArgumentException::class.java) { GodPathVoices.require("SPIRIT") }
    }
}
