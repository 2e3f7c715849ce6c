/*
 * Three serializable forms with Russian display titles, serialized by constant name rather than
 * title.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

@Serializable
enum class GrammaticalForm(
    val title: String,
) {
    NEUTRAL("Без рода"),
    FEMININE("Женский"),
    MASCULINE("Мужской"),
}
