/*
 * Maps a count to its Russian plural form and a travel direction to its Russian title.
 */
package ru.jalvitec.megapolis

// Picks the Russian plural form that matches the count.
fun russianCount(value: Int, one: String, few: String, many: String): String {
    val mod100 = value % 100
    val mod10 = value % 10
    return when {
        // Checked first so 11–14 take the many form: 12 gives many, 22 gives few.
        mod100 in 11..14 -> many
        mod10 == 1 -> one
        mod10 in 2..4 -> few
        else -> many
    }
}

private fun TravelDirection.title(): String =
    when (this) {
        TravelDirection.INTO_CITY -> "в город"
        TravelDirection.OUT_OF_CITY -> "из города"
        TravelDirection.PLAYER_CHOICE -> "выбор игрока"
    }
