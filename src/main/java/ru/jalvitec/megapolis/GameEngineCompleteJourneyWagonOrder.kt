/*
 * Orders wagons with a supplied comparator and breaks its ties by the wagons' positions in the
 * engine's current train.
 */
package ru.jalvitec.megapolis

import kotlin.comparisons.compareValues

private class GameEngineCompleteJourneyWagonOrder(
    private val baseComparator: Comparator<Wagon>,
    private val engine: GameEngine
) : Comparator<Wagon> {
    override fun compare(a: Wagon, b: Wagon): Int {
        val base = baseComparator.compare(a, b)
        if (base != 0) return base
        val wagons = engine.state.train.wagons
        // A wagon not in the train gets index -1 and sorts ahead.
        return compareValues(wagons.indexOf(a), wagons.indexOf(b))
    }
}
