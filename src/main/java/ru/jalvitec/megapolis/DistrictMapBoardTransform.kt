/*
 * Turns each transform-gesture step into new board state. The scale is multiplied by the pinch
 * factor and held between 1 and 5, and the pan is added and clamped; rotation is ignored.
 */
package ru.jalvitec.megapolis

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class DistrictMapBoardTransform(
    private val scope: PointerInputScope,
    private val boardScale: MutableState<Float>,
    private val boardOffset: MutableState<Offset>,
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        // For example, scale 4.5 with zoom 1.2 gives 5.4, which is coerced to 5.
        val nextScale = (boardScale.value * zoom).coerceIn(1f, 5f)
        // How far the scaled board may be panned before its edge enters the view
        val extraX = scope.size.width.toFloat() * (nextScale - 1f) / 2f
        // The bounds use the new scale, so zooming out pulls the offset back inside. Width 1000 at
        // scale 3 gives ±1000; at scale 1 both bounds are 0, so the board cannot pan.
        val extraY = scope.size.height.toFloat() * (nextScale - 1f) / 2f
        boardScale.value = nextScale
        boardOffset.value = Offset(
            (boardOffset.value.x + pan.x).coerceIn(-extraX, extraX),
            (boardOffset.value.y + pan.y).coerceIn(-extraY, extraY),
        )
    }
}
