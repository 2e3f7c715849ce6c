/*
 * Turns die faces into game results with stateless functions that share one face-to-resource
 * table. Start rolls map faces 1–5 to resources, direction rolls split faces by parity, and depot
 * moves step a position along depots 1–5. A null face gives each function's fallback result.
 */
package ru.jalvitec.megapolis

object GameRules {
    private val faceToResource = mapOf(
        1 to ResourceType.SPIRIT,
        2 to ResourceType.MONEY,
        3 to ResourceType.BODY,
        4 to ResourceType.CAREER,
        5 to ResourceType.RELATIONSHIPS
    )

    fun startRoll(face: Int?): StartRoll {
        require(face == null || face in 1..5)
        val resource = face?.let { faceToResource[it] }
        return StartRoll(face, resource, resource == null)
    }

    fun directionRoll(face: Int?): TravelDirection = when {
        face == null -> TravelDirection.PLAYER_CHOICE
        face % 2 == 0 -> TravelDirection.OUT_OF_CITY
        else -> TravelDirection.INTO_CITY
    }

    fun depotMove(position: Int, face: Int?, depotOrder: List<ResourceType>): DepotMove {
        require(position in 0..5)
        require(face == null || face in 1..5)
        require(depotOrder.size == ResourceType.entries.size && depotOrder.toSet().size == ResourceType.entries.size)
        if (face == null) {
            return DepotMove(position, position, null, null, true, position >= 5)
        }
        // Position 3 with face 4 caps at 5, the final depot. Depot n is depotOrder[n - 1].
        val target = (position + face).coerceAtMost(5)
        return DepotMove(position, target, face, depotOrder[target - 1], false, target == 5)
    }
}
