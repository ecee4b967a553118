package cn.dormedex.noiz.ui.page.aivoice

import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordUi

/**
 * Turns a per-record key into the index-based form lazy lists take; the index must be within
 * items.
 */
internal class AiVoiceHistoryItemsKeyMapper(
    private val key: (AiVoiceHistoryRecordUi) -> Any?,
    private val items: List<AiVoiceHistoryRecordUi>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
