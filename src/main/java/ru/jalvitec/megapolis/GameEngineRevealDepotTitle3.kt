package ru.jalvitec.megapolis

/**
 * Maps a resource to its title text when resource lists are joined.
 */
private object GameEngineRevealDepotTitle3 : (ResourceType) -> CharSequence {
    override fun invoke(it: ResourceType) = it.title
}
