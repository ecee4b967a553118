@file:JvmName("AiDenoiseExampleCardShapeKt")

package cn.dormedex.noiz.ui.component.role

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.PathParser

/**
 * Parsed once and shared by both shapes. Each outline adds it to its own path before transforming.
 */
internal val BaseExampleCardPath: Path = PathParser()
    .parsePathString(ExampleCardPathData)
    .toPath()

val TopAiDenoiseExampleCardShape = AiDenoiseExampleCardShape(inverted = false)

val BottomAiDenoiseExampleCardShape = AiDenoiseExampleCardShape(inverted = true)

/**
 * This is the viewport the path data is drawn in. AiDenoiseExampleCardShape uses the same 335 and
 * 169 as literals.
 */
private const val ExampleViewportWidth = 335f
private const val ExampleViewportHeight = 169f
private const val ExampleCardPathData =
    "M0 16.000004L0 152.01628C0 161.22778 7.7584028 168.53682 16.953533 167.98785L319.95352 149.8983C328.40469 149.39375 335 142.39294 335 133.92673L335 16C335 7.1634426 327.83655 0 319 0L16 0C7.1634426 0 0 7.1634426 0 16.000004Z"
