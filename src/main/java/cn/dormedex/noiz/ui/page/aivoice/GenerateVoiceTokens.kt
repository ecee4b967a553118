/*
 * Fixed sizes, offsets and colors for a four-step progress header above the content, given in
 * pixels of a 750-wide layout.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.ui.graphics.Color

internal object GenerateVoiceTokens {
	public const val contentWidthPx: Float = 750f

	/**
	 * Equals stepLabelTopPx 62 plus stepLabelHeightPx 26, so the labels end at the bottom of the
	 * row.
	 */
	public const val stepsHeightPx: Float = 88f

	public const val stepsToContentGapPx: Float = 50f

	public const val stepCircleTopPx: Float = 0f

	public const val stepCircleSizePx: Float = 50f

	public const val stepNumberTextSizePx: Float = 28f

	public const val stepNumberLineHeightPx: Float = 28f

	public const val stepLabelTopPx: Float = 62f

	public const val stepLabelTextSizePx: Float = 20f

	public const val stepLabelLineHeightPx: Float = 26f

	public const val stepLabelHeightPx: Float = 26f

	/**
	 * Top 24 plus stepLineHeightPx 2 puts the line's middle at 25, the center of a 50-wide circle.
	 */
	public const val stepLineTopPx: Float = 24f

	/**
	 * A line starting at 65 ends at 177, leaving 15 on each side between circles at 0 and 192.
	 */
	public const val stepLineWidthPx: Float = 112f

	public const val stepLineHeightPx: Float = 2f

	public const val stepLineGroupLeftPx: Float = 62f

	public const val stepLineGroupWidthPx: Float = 626f

	public val stepCircleColor: Color = Color.White.copy(alpha = 0.2f)

	public val stepLineColor: Color = Color(0xFFD8D8D8).copy(alpha = 0.5f)

	public val stepNumberColor: Color = Color.White

	public val stepLabelColor: Color = Color.White.copy(alpha = 0.7f)

	/**
	 * Circles are spaced 192 apart, and each line left is a circle position plus 65, so there is
	 * one line fewer than circles.
	 */
	public val stepCirclePositionsPx: List<Float> = listOf(0f, 192f, 384f, 576f)

	public val stepLineLeftPositionsPx: List<Float> = listOf(65f, 257f, 449f)
}
