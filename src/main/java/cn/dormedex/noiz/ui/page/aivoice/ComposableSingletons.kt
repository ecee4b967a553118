package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda is held once in this object, so recomposition passes the same instance each time
 * instead of allocating a new one.
 */
internal object `ComposableSingletons$AiVoiceHistorySubPageKt` {
	internal val `lambda$-146267721`: @Composable LazyItemScope.() -> Unit = {
		AiVoiceHistoryLoadingState()
	}

	internal val `lambda$93434543`: @Composable LazyItemScope.() -> Unit = {
		AiVoiceHistoryEmptyState()
	}

	internal val `lambda$639282710`: @Composable RowScope.() -> Unit = {
		Text(
			"取消",
			color = AiVoiceHistoryTokens.primaryTextColor,
		)
	}

	internal val `lambda$1077302811`: @Composable () -> Unit = {
		Text(
			"删除语音记录",
			color = AiVoiceHistoryTokens.primaryTextColor,
		)
	}

	/**
	 * Dialog body uses the secondary color, unlike the title and cancel label.
	 */
	internal val `lambda$1270234012`: @Composable () -> Unit = {
		Text(
			"是否删除这一条语音记录？此操作不可逆",
			color = AiVoiceHistoryTokens.secondaryTextColor,
		)
	}

}
