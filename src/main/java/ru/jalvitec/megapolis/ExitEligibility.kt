package ru.jalvitec.megapolis

/**
 * Pairs an allowed flag with reason strings; equality compares both fields by value.
 */
data class ExitEligibility(
    val allowed: Boolean,
    val reasons: List<String>
)
