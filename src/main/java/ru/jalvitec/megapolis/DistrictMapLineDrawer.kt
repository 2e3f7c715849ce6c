/*
 * Draws the district route map onto a canvas. Each route segment is a thick colored line with a
 * thin translucent paper line on top, and stop markers are drawn over everything. Every stop is
 * projected into canvas pixels through the camera position and zoom, and the active stop gets a
 * halo sized by the pulse animation.
 */
package ru.jalvitec.megapolis

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal class DistrictMapLineDrawer(
    private val stops: List<MapStop>,
    private val cameraX: State<Float>,
    private val cameraZoom: State<Float>,
    private val cameraY: State<Float>,
    private val pulse: Animatable<Float, AnimationVector1D>,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // The first five stops form a chain of four segments; the first two are brass and the rest
        // are red.
        stops.take(5).zipWithNext().forEachIndexed { i, (a, b) ->
            canvas.drawLine(
                if (i < 2) Brass else Color(0xFFB74339),
                point(canvas, cameraX, cameraZoom, cameraY, a),
                point(canvas, cameraX, cameraZoom, cameraY, b),
                9f,
            )
            // This uses the same endpoints as the colored line, so a thin highlight runs along its
            // center.
            canvas.drawLine(
                Paper.copy(alpha = .55f),
                point(canvas, cameraX, cameraZoom, cameraY, a),
                point(canvas, cameraX, cameraZoom, cameraY, b),
                2f,
            )
        }
        // A branch runs from the third stop through the sixth to the seventh, so at least seven
        // stops are required.
        listOf(stops[2] to stops[5], stops[5] to stops[6]).forEach { (a, b) ->
            canvas.drawLine(
                Color(0xFF3D9C72),
                point(canvas, cameraX, cameraZoom, cameraY, a),
                point(canvas, cameraX, cameraZoom, cameraY, b),
                9f,
            )
            canvas.drawLine(
                Paper.copy(alpha = .55f),
                point(canvas, cameraX, cameraZoom, cameraY, a),
                point(canvas, cameraX, cameraZoom, cameraY, b),
                2f,
            )
        }
        // Markers come last so they cover the line ends.
        stops.forEach { stop ->
            val c = point(canvas, cameraX, cameraZoom, cameraY, stop)
            if (stop.active) {
                // The halo radius follows the pulse; pulse 1.5 gives a radius of 72.
                canvas.drawCircle(Brass.copy(alpha = .2f), 48f * pulse.value, c)
            }
            canvas.drawCircle(
                when {
                    // Active is checked first, so a stop that is both active and passed gets the
                    // light brass fill.
                    stop.active -> BrassLight
                    stop.passed -> Brass
                    else -> Color(0xFF24212A)
                },
                if (stop.active) 30f else 24f,
                c,
            )
            canvas.drawCircle(
                Paper.copy(alpha = .8f),
                if (stop.active) 30f else 24f,
                c,
                style = Stroke(3f),
            )
        }
    }

    /**
     * Multiplies the projection helpers' screen fractions by the canvas size. copy replaces both
     * center coordinates, so the center itself contributes nothing.
     */
    private fun point(
        scope: DrawScope,
        cameraX: State<Float>,
        cameraZoom: State<Float>,
        cameraY: State<Float>,
        stop: MapStop,
    ) = scope.center.copy(
        scope.size.width * districtMapScreenX(cameraX, cameraZoom, stop),
        scope.size.height * districtMapScreenY(cameraY, cameraZoom, stop),
    )
}
