/*
 * Two serializable path modes, each pairing a Russian title with a description; kotlinx encodes
 * them by constant name.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
enum class PathMode(val title: String, val description: String) {
    YIN("Инь", "Собирать, принимать, создавать вместимость"),
    YANG("Ян", "Действовать, обозначать, проверять")
}
