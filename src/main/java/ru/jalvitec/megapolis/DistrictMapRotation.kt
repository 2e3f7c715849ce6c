/*
 * Sets the map layer's z-rotation from the game state's map stop: -28 degrees for clean_ponds, 24
 * otherwise.
 */
package ru.jalvitec.megapolis

import androidx.compose.ui.graphics.GraphicsLayerScope

internal class DistrictMapRotation(
    private val state: GameState,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.rotationZ = if (state.mapStopId == "clean_ponds") -28f else 24f
    }
}
