package cn.dormedex.noiz.ui.page.aivoice

import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordUi

/**
 * Same index adaptation for content types; an index outside items throws.
 */
internal class AiVoiceHistoryItemsContentTypeMapper(
    private val contentType: (AiVoiceHistoryRecordUi) -> Any?,
    private val items: List<AiVoiceHistoryRecordUi>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
