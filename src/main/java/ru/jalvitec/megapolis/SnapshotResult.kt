/*
 * Sealed, so a when over its three cases (Restored with a JourneySnapshot, Empty, or Rejected with
 * a reason) needs no else branch.
 */
package ru.jalvitec.megapolis

sealed interface SnapshotResult {
    data class Restored(val snapshot: JourneySnapshot) : SnapshotResult
    data object Empty : SnapshotResult
    data class Rejected(val reason: String) : SnapshotResult
}
