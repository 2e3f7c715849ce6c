package ru.jalvitec.megapolis

import android.content.Context

// SKELETON (owned by the content helper): the three asset loaders.
class StationContentRepository {
    fun load(context: Context): StationContentPack = TODO()
}

class BoardGraphRepository {
    fun load(context: Context): BoardGraph = TODO()
}

class WorldNameRepository {
    fun load(context: Context): WorldNamePack = TODO()
}
