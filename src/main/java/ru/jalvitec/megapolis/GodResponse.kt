/*
 * Four response kinds, serialized by kotlinx serialization under their constant names.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
enum class GodResponse {
    ACCEPT,
    OBJECT,
    OPPOSITE,
    SILENCE,
}
