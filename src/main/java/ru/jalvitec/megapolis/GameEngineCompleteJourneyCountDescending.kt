/*
 * Orders map entries so those with longer list values come first, by comparing the second size
 * against the first.
 */
package ru.jalvitec.megapolis

import kotlin.comparisons.compareValues

private class GameEngineCompleteJourneyCountDescending : Comparator<Map.Entry<*, List<*>>> {
    override fun compare(
        first: Map.Entry<*, List<*>>,
        second: Map.Entry<*, List<*>>
    ): Int = compareValues(second.value.size, first.value.size)
}
