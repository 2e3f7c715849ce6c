/*
 * Shows the full game board image full screen, scaled and panned through a graphics layer, with a
 * hint banner above it. Scale and offset live in the caller's MutableState holders. The layer
 * block and the gesture block are both built from those same holders, so both work on one shared
 * scale and offset.
 */
package ru.jalvitec.megapolis

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AnimatedVisibilityScope.DistrictMapFullBoardContent(
    boardScale: MutableState<Float>,
    boardOffset: MutableState<Offset>,
    showFullBoard: MutableState<Boolean>
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Keyed on the state holders, not their values, so each block is rebuilt only when a
        // different holder is passed, not on every zoom or pan change.
        val boardGraphicsLayer = remember(boardScale, boardOffset) {
            DistrictMapBoardLayer(boardScale, boardOffset)
        }
        val boardInput = remember(boardScale, boardOffset) {
            districtMapBoardPointerBlock(boardScale, boardOffset)
        }
        // Background comes before graphicsLayer, so the backing color stays fixed while only the
        // fitted board image is scaled and shifted.
        Image(
            painter = painterResource(id = R.drawable.canonical_board),
            contentDescription = "Полное каноническое поле Мегаполиса Желаний",
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF7F5EF))
                .graphicsLayer(boardGraphicsLayer)
                // Gesture handling restarts whenever the full board visibility flag changes
                .pointerInput(showFullBoard.value, boardInput),
            contentScale = ContentScale.Fit
        )
        // Declared after the Image, so the Box draws this pinch-and-drag hint above the board,
        // pinned to the top center.
        Text(
            "РАЗВЕДИ ПАЛЬЦЫ • ДВИГАЙ ПОЛЕ",
            modifier = Modifier
                .align(Alignment.TopCenter)
                .background(
                    Paper.copy(alpha = 0.82f),
                    RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp)
                )
                .padding(horizontal = 10.dp, vertical = 5.dp),
            color = PaperInk.copy(alpha = 0.72f),
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp
        )
    }
}
