package ru.jalvitec.megapolis

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pinch and drag update the same scale and offset states the board layer reads.
 */
private suspend fun PointerInputScope.districtMapTransformGestures(
    boardScale: MutableState<Float>,
    boardOffset: MutableState<Offset>,
) {
    detectTransformGestures(
        onGesture = DistrictMapTransformLambda(this, boardScale, boardOffset),
    )
}
