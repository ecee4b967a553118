/*
 * Holds the AI voice tab glyph as a parsed Compose Path, built once when the object is first
 * accessed and then shared by every caller. The shape is three rounded vertical bars: a tall
 * centre bar and two shorter side bars.
 */
package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.PathParser

/**
 * AI 配音 Tab 的 glyph（SVG path）。
 */
internal object AiVoiceGlyphPath {
    /**
     * Coordinates span x 0 to 40 and y 0 to 43.599976, the same as aiVoiceGlyphWidthPx and
     * aiVoiceGlyphHeightPx in DesignTokens.
     */
    private const val pathData =
        "M20.000002 43.599976C17.901316 43.599968 16.200001 41.898731 16.200001 39.800049L16.200001 3.8000488C16.200001 1.7013676 17.90132 0 20.000002 0C22.098682 0 23.799997 1.7013676 23.799997 3.8000488L23.799997 39.800049C23.799994 41.898731 22.098679 43.599976 20.000002 43.599976ZM3.7999992 35.099976C1.701318 35.099976 0 33.398727 0 31.300049L0 12.300049C-1.7881393e-06 10.201365 1.7013162 8.5 3.7999992 8.5C5.8986807 8.5 7.6000023 10.201365 7.6000023 12.300049L7.6000023 31.300049C7.6000023 33.398727 5.8986807 35.099972 3.7999992 35.099976ZM36.200001 35.099976C34.101318 35.099976 32.399994 33.398727 32.399994 31.300049L32.399994 12.300049C32.399994 10.201365 34.101318 8.5 36.200001 8.5C38.298683 8.5 40 10.201365 40 12.300049L40 31.300049C40 33.398727 38.298683 35.099972 36.200001 35.099976Z"

    /**
     * This is one shared mutable Path, so a transform applied to it in place changes it for every
     * later draw.
     */
    val path: Path = PathParser().parsePathString(pathData).toPath()
}
