/*
 * Applies the board's shared zoom and pan state to a graphics layer, with one scale value for both
 * axes and the stored offset as translation.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class DistrictMapBoardLayer(
    private val boardScale: MutableState<Float>,
    private val boardOffset: MutableState<Offset>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // The same value on both axes keeps the board's aspect ratio.
        graphicsLayer.scaleX = boardScale.value
        graphicsLayer.scaleY = boardScale.value
        graphicsLayer.translationX = boardOffset.value.x
        graphicsLayer.translationY = boardOffset.value.y
    }
}
