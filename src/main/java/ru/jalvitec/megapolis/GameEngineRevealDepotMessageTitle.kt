/*
 * Function object that gives a resource type's title as a CharSequence.
 */
package ru.jalvitec.megapolis

private object GameEngineRevealDepotMessageTitle : (ResourceType) -> CharSequence {
    override fun invoke(it: ResourceType) = it.title
}
