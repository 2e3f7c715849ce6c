/*
 * Five serializable resource kinds with Russian titles; kotlinx encodes each by its constant name,
 * not its title.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
enum class ResourceType(val title: String) {
    SPIRIT("Духовность"),
    MONEY("Деньги"),
    BODY("Тело"),
    CAREER("Дело"),
    RELATIONSHIPS("Отношения")
}
