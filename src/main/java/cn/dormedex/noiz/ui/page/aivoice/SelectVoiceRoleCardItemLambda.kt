package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import cn.dormedex.noiz.ui.base.DesignScaler

internal class SelectVoiceRoleCardItemLambda(
  private val items: List<Any>,
  private val selectedRoleId: String,
  private val onRoleSelected: (Any) -> Unit,
  private val onRoleLongClick: (Any) -> Unit,
  private val rows: List<Any>,
  private val scaler: DesignScaler
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val roleRow = items[index] as List<Nothing>
    SelectVoiceRoleRow(roleRow, selectedRoleId, onRoleSelected, onRoleLongClick)
    // 除最后一行外，行之间插入 24px 间距
    if (index != rows.lastIndex) {
      // 24 design px are converted through the scaler, in the same units as the token objects.
      Spacer(modifier = Modifier.height(scaler.pxToDp(24f)))
    }
    return Unit
  }

}
