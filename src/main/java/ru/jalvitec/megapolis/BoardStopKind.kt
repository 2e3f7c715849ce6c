/*
 * Serializable set of the four kinds a board stop can have.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
enum class BoardStopKind { PASS_THROUGH, CONVERSATION, INTERCHANGE, SPECIAL }
