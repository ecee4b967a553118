/*
 * Draws a pause button on a 70x70 design grid: a filled circle with two rounded bars over it. Each
 * frame is scaled from grid units to pixels by the canvas size on each axis.
 */
package cn.dormedex.noiz.ui.component.role

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color

private const val PauseContainerWidth = 70f
private const val PauseContainerHeight = 70f

private val PauseBarColor = Color(0xFF1D1D24)
private val PauseGlyphColor: Color = Color.White.copy(alpha = 0.9f)
private val PauseCircleFrame = Rect(left = 6f, top = 6f, right = 63.75f, bottom = 63.75f)
private val PauseLeftBarFrame = Rect(left = 25f, top = 24f, right = 31f, bottom = 46f)
private val PauseRightBarFrame = Rect(left = 39f, top = 24f, right = 45f, bottom = 46f)

@Composable
fun AiDenoisePauseIcon(
    modifier: Modifier = Modifier,
    glyphColor: Color = PauseGlyphColor,
) {
    Canvas(modifier = modifier) {
        val scaleX = size.width / PauseContainerWidth
        val scaleY = size.height / PauseContainerHeight
        // Example: a 35x35 canvas gives a scale of 0.5, so the circle frame becomes 3..31.875 with
        // a radius of 14.4375.
        val circleFrame = PauseCircleFrame.scale(scaleX, scaleY)
        val leftBarFrame = PauseLeftBarFrame.scale(scaleX, scaleY)
        val rightBarFrame = PauseRightBarFrame.scale(scaleX, scaleY)

        // The radius comes from the scaled width only, so on a non-square canvas the circle
        // follows the horizontal scale.
        drawCircle(
            color = glyphColor,
            radius = circleFrame.width / 2f,
            center = circleFrame.center,
        )
        // The 2-unit corner radius is scaled by the smaller axis factor, so the corners stay round
        // on a non-square canvas. The bar colour is fixed and not a parameter.
        drawRoundRect(
            color = PauseBarColor,
            topLeft = leftBarFrame.topLeft,
            size = leftBarFrame.size,
            cornerRadius = CornerRadius(
                x = minOf(scaleX, scaleY) * 2f,
                y = minOf(scaleX, scaleY) * 2f,
            ),
        )
        drawRoundRect(
            color = PauseBarColor,
            topLeft = rightBarFrame.topLeft,
            size = rightBarFrame.size,
            cornerRadius = CornerRadius(
                x = minOf(scaleX, scaleY) * 2f,
                y = minOf(scaleX, scaleY) * 2f,
            ),
        )
    }
}

/**
 * Scales every edge about the origin, so both position and size scale.
 */
private fun Rect.scale(scaleX: Float, scaleY: Float): Rect {
    return Rect(
        left = left * scaleX,
        top = top * scaleY,
        right = right * scaleX,
        bottom = bottom * scaleY,
    )
}
