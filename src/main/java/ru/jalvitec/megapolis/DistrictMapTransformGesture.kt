package ru.jalvitec.megapolis

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pinch and drag update the same scale and offset states the board layer reads.
 */
internal suspend fun PointerInputScope.districtMapTransformGestures(
    boardScale: MutableState<Float>,
    boardOffset: MutableState<Offset>,
) {
    detectTransformGestures(
        onGesture = DistrictMapBoardTransform(this, boardScale, boardOffset),
    )
}

/**
 * The full board's pointerInput block: runs the pinch and drag handling on the given states.
 */
internal fun districtMapBoardPointerBlock(
    boardScale: MutableState<Float>,
    boardOffset: MutableState<Offset>,
): suspend PointerInputScope.() -> Unit = { districtMapTransformGestures(boardScale, boardOffset) }
