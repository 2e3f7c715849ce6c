/*
 * Sorts wagons with the most resources first by comparing b against a.
 */
package ru.jalvitec.megapolis

import kotlin.comparisons.compareValues

private class GameEngineCompleteJourneyResourcesDescending : Comparator<Wagon> {
    override fun compare(a: Wagon, b: Wagon): Int = compareValues(b.resources, a.resources)
}
