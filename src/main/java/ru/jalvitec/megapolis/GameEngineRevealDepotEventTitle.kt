/*
 * Function object that gives a resource type's title as a CharSequence.
 */
package ru.jalvitec.megapolis

private object GameEngineRevealDepotEventTitle : (ResourceType) -> CharSequence {
    override fun invoke(it: ResourceType) = it.title
}
