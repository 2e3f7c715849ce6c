/*
 * Journey sections, each pairing a display title with a symbol marker.
 */
package ru.jalvitec.megapolis

enum class JourneySection(val title: String, val marker: String) {
    PATH("ПУТЬ", "◆"),
    TRACE("СЛЕД", "≡"),
    CARDS("КАРТЫ", "▣"),
}
