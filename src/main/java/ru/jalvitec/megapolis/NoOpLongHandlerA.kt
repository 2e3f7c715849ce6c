/*
 * Callback that takes a Long, ignores it and does nothing; private to this file.
 */
package ru.jalvitec.megapolis

private object NoOpLongHandlerA : (Long) -> Unit {
    override fun invoke(p1: Long) {}
}
