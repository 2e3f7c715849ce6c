package ru.jalvitec.megapolis

// SKELETON (owned by the content helper).
object GodPathVoices {
    fun require(routeId: String): GodPathVoice = TODO()
}
