/*
 * Draws a payment icon on a Compose Canvas: a rounded green rectangle with three white paths on
 * top. Each path string is parsed into a Path, and drawPathInFrame stretches it to fit a fixed
 * rectangle in a 56x56 design space. That design space is then scaled to whatever size the Canvas
 * actually has. The frames and the container constant must share the same 56-unit space for the
 * pieces to line up.
 */
package cn.dormedex.noiz.ui.component.vip

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.PathParser

// 微信支付图标在 56x56 画布中的固定布局区域。
// 大气泡。
private val WeChatBubbleOneFrame = Rect(left = 6.62f, top = 10.01f, right = 37.865116f, bottom = 37.6412f)
// 小气泡：与大气泡右下角重叠。
private val WeChatBubbleTwoFrame = Rect(left = 24.09f, top = 22.29f, right = 49.24625f, bottom = 44.286816f)
// 第三段路径的占位区域。
private val WeChatBubbleThreeFrame = Rect(left = 40.91f, top = 28.19f, right = 41.285976f, bottom = 31.622618f)

/**
 * Side length of the design space that every Frame rectangle is measured in; dividing the real
 * canvas size by it gives pixels per design unit.
 */
private const val WeChatContainer = 56f

// 气泡一路径。
private const val WeChatBubbleOnePathData =
    "M15.795898 0C7.0703125 0 0 5.8984375 0 13.178711C0 17.333984 2.3046875 21.040039 5.9082031 23.457031C6.6308594 23.94043 4.3457031 27.236328 5.1611328 27.607422C5.8154297 27.905273 9.5507812 25.302734 10.258789 25.527344C11.982422 26.064453 13.847656 26.357422 15.795898 26.357422C15.922852 26.357422 16.049805 26.342773 16.176758 26.342773C15.78125 25.209961 15.561523 24.018555 15.561523 22.77832C15.561523 15.942383 22.060547 10.375977 30.048828 10.375977C30.454102 10.375977 30.849609 10.400391 31.245117 10.429688C29.726562 4.4677734 23.388672 0 15.795898 0ZM10.205078 10.942383C8.8232422 10.942383 7.7001953 9.9365234 7.7001953 8.7011719C7.7001953 7.4609375 8.8232422 6.4599609 10.205078 6.4599609C11.586914 6.4599609 12.709961 7.4658203 12.709961 8.7011719C12.709961 9.9414062 11.586914 10.942383 10.205078 10.942383ZM21.152344 10.942383C19.770508 10.942383 18.647461 9.9365234 18.647461 8.7011719C18.647461 7.4609375 19.765625 6.4599609 21.152344 6.4599609C22.53418 6.4599609 23.657227 7.4658203 23.657227 8.7011719C23.657227 9.9414062 22.53418 10.942383 21.152344 10.942383Z"

// 气泡二路径：在 (24.09, 22.29)-(49.25, 44.29) 占位内。
private const val WeChatBubbleTwoPathData =
    "M25.15625 10.493164C25.15625 4.6972656 19.526367 0 12.578125 0C5.6298828 0 0 4.6972656 0 10.493164C0 16.289062 5.6298828 20.986328 12.578125 20.986328C14.130859 20.986328 15.615234 20.751953 16.987305 20.322266C17.553711 20.146484 20.527344 22.216797 21.049805 21.977539C21.699219 21.679688 19.882812 19.057617 20.454102 18.671875C23.320312 16.75293 25.15625 13.803711 25.15625 10.493164ZM9.3896484 9.1943359C9.1650391 9.2822266 8.9208984 9.3310547 8.6621094 9.3310547C8.4033203 9.3310547 8.1591797 9.2822266 7.9345703 9.1943359C7.4902344 9.0185547 7.1289062 8.6914062 6.9384766 8.28125C6.8457031 8.0761719 6.7919922 7.8515625 6.7919922 7.6123047C6.7919922 7.3730469 6.8457031 7.1484375 6.9384766 6.9433594C7.1289062 6.5332031 7.4853516 6.2011719 7.9345703 6.0302734C8.1591797 5.9423828 8.4033203 5.8935547 8.6621094 5.8935547C8.9208984 5.8935547 9.1650391 5.9423828 9.3896484 6.0302734C10.058594 6.2890625 10.532227 6.8994141 10.532227 7.6123047C10.527344 8.3251953 10.058594 8.9355469 9.3896484 9.1943359ZM17.197266 9.296875C17.075195 9.3212891 16.948242 9.3310547 16.821289 9.3310547C16.5625 9.3310547 16.318359 9.2822266 16.09375 9.1943359C15.869141 9.1064453 15.668945 8.9794922 15.50293 8.828125C15.166016 8.515625 14.956055 8.0859375 14.956055 7.6123047C14.956055 7.1386719 15.166016 6.7089844 15.50293 6.3964844C15.673828 6.2402344 15.874023 6.1132812 16.09375 6.0302734C16.318359 5.9423828 16.5625 5.8935547 16.821289 5.8935547C16.948242 5.8935547 17.075195 5.9033203 17.197266 5.9277344C18.046875 6.0888672 18.686523 6.7822266 18.686523 7.6074219C18.686523 8.4423828 18.046875 9.1357422 17.197266 9.296875Z"

// 气泡三路径：很小的独立片段。
private const val WeChatBubbleThreePathData =
    "M0 3.4326172C0.12695312 3.4326172 0.25390625 3.4228516 0.37597656 3.3984375C0.25390625 3.4179688 0.12695312 3.4326172 0 3.4326172ZM0 0C0.12695312 0 0.25390625 0.009765625 0.37597656 0.034179688C0.25390625 0.009765625 0.12695312 0 0 0Z"

/**
 * Parses SVG-style path data into a Compose Path. NonZero fill decides which regions count as
 * inside when the subpaths overlap.
 */
private fun parsePath(data: String): Path = PathParser().parsePathString(data).toPath().also {
    it.fillType = PathFillType.NonZero
}

// 把路径平移到自身包围盒原点后缩放到目标 Frame 占位。
private fun DrawScope.drawPathInFrame(path: Path, frame: Rect, color: Color) {
    // The raw path can start anywhere, so its own bounding box is measured first and used both to
    // shift it and to size it.
    val bounds = path.getBounds()
    // Copies the path shifted so its bounding box's top-left corner sits at (0,0). After this,
    // only the frame offset places it.
    val normalizedPath = Path().apply { addPath(path, Offset(-bounds.left, -bounds.top)) }
    // Width and height are scaled separately, so a non-square canvas stretches the icon rather
    // than letterboxing it.
    val unitX = size.width / WeChatContainer
    val unitY = size.height / WeChatContainer
    val tx = frame.left * unitX
    val ty = frame.top * unitY
    // Frame width in pixels divided by path width gives the scale factor. For example, on a
    // 112-wide canvas unitX is 2, so a path whose bounds are exactly as wide as its frame gets sx
    // = 2.
    val sx = ((frame.right - frame.left) * unitX) / (bounds.right - bounds.left)
    val sy = ((frame.bottom - frame.top) * unitY) / (bounds.bottom - bounds.top)
    val context = drawContext
    val savedSize = context.size
    // Saves the canvas state before the transform is changed, so the translate and scale affect
    // only this one path.
    context.canvas.save()
    try {
        context.transform.translate(tx, ty)
        // The scale is applied after the translate, with its pivot at the new origin. A normalized
        // point p therefore lands at tx + sx·p, which fills the frame from its top-left corner.
        context.transform.scale(sx, sy, Offset.Zero)
        drawPath(path = normalizedPath, color = color)
    } finally {
        // Runs in finally so the transform is undone and the draw size restored even if drawing
        // throws. Without this, the next path would stack its own transform on this one.
        context.canvas.restore()
        context.size = savedSize
    }
}

/**
 * 微信支付图标：绿色圆角矩形背景上绘制三段白色气泡路径。
 *
 * 气泡形状由原始 path data 解析，在绘制阶段按 56x56 的布局映射到实际尺寸。
 */
@Composable
fun VipWeChatPayIcon(modifier: Modifier = Modifier) {
    // Parsed during composition. Only the drawing below reads the canvas size.
    val pathOne = parsePath(WeChatBubbleOnePathData)
    val pathTwo = parsePath(WeChatBubbleTwoPathData)
    val pathThree = parsePath(WeChatBubbleThreePathData)
    // Everything is drawn in order: background, then paths one, two and three. Later shapes paint
    // over earlier ones where they overlap.
    Canvas(modifier = modifier) {
        // 圆角矩形背景。
        drawRoundRect(
            color = Color(0xFF2AAE67),
            cornerRadius = CornerRadius(size.width * 0.17857143f, size.height * 0.17857143f)
        )
        // Each bubble gets its own frame, so the paths are placed independently of their original
        // coordinates.
        drawPathInFrame(pathOne, WeChatBubbleOneFrame, Color.White)
        drawPathInFrame(pathTwo, WeChatBubbleTwoFrame, Color.White)
        drawPathInFrame(pathThree, WeChatBubbleThreeFrame, Color.White)
    }
}
