/*
 * Result of restoring a journey collection: the restored collection or a rejection reason.
 */
package ru.jalvitec.megapolis

sealed interface CollectionResult {
    data class Restored(val collection: JourneyCollection) : CollectionResult
    data class Rejected(val reason: String) : CollectionResult
}
