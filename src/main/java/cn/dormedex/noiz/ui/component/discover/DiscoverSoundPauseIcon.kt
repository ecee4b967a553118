/*
 * Draws a pause icon as a translucent circle with two rounded bars, laid out in a 60-by-60 design
 * space and scaled to the canvas. Each frame is multiplied by per-axis factors through the private
 * Rect.scale helper. The circle is drawn first so that both bars sit on top of it.
 */
package cn.dormedex.noiz.ui.component.discover

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color

private val PauseCircleColor = Color.White.copy(alpha = 0.3f)
private val PauseBarColor = Color.White

private const val PauseContainerWidth = 60f
private const val PauseContainerHeight = 60f

private val PauseCircleFrame = Rect(5.25f, 5.25f, 54.75f, 54.75f)
private val PauseLeftBarFrame = Rect(22.5f, 20.5f, 27.5f, 39.5f)
private val PauseRightBarFrame = Rect(32.5f, 20.5f, 37.5f, 39.5f)

/**
 * 发现页面声音的暂停状态图标。
 */
@Composable
fun DiscoverSoundPauseIcon(
    modifier: Modifier = Modifier,
    circleColor: Color = PauseCircleColor,
    barColor: Color = PauseBarColor,
) {
    Canvas(modifier = modifier) {
        // Per-axis factors; a 120-by-120 canvas gives 2, so the circle frame spans 10.5 to 109.5
        // and the left bar spans 45 to 55 across and 41 to 79 down.
        val scaleX = size.width / PauseContainerWidth
        val scaleY = size.height / PauseContainerHeight

        val circleFrame = PauseCircleFrame.scale(scaleX, scaleY)
        val leftBarFrame = PauseLeftBarFrame.scale(scaleX, scaleY)
        val rightBarFrame = PauseRightBarFrame.scale(scaleX, scaleY)
        // Two design units on the smaller axis, so 4 pixels at scale 2.
        val cornerRadius = CornerRadius((minOf(scaleX, scaleY) * 2f))

        // The radius comes from the scaled width only, so on a non-square canvas the circle
        // follows the horizontal scale while its center follows both axes.
        drawCircle(
            color = circleColor,
            radius = (circleFrame.right - circleFrame.left) / 2f,
            center = circleFrame.center,
        )
        drawRoundRect(
            color = barColor,
            topLeft = Offset(leftBarFrame.left, leftBarFrame.top),
            size = leftBarFrame.size,
            cornerRadius = cornerRadius,
        )
        drawRoundRect(
            color = barColor,
            topLeft = Offset(rightBarFrame.left, rightBarFrame.top),
            size = rightBarFrame.size,
            cornerRadius = cornerRadius,
        )
    }
}

/**
 * Scales each edge separately, so when scaleX and scaleY differ the result is stretched rather
 * than uniformly scaled.
 */
private fun Rect.scale(scaleX: Float, scaleY: Float): Rect {
    return Rect(
        left = left * scaleX,
        top = top * scaleY,
        right = right * scaleX,
        bottom = bottom * scaleY,
    )
}
