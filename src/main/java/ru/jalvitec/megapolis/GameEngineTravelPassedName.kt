/*
 * Function object that gives a board node's name as a CharSequence.
 */
package ru.jalvitec.megapolis

private object GameEngineTravelPassedName : (BoardNode) -> CharSequence {
    override fun invoke(it: BoardNode) = it.name
}
