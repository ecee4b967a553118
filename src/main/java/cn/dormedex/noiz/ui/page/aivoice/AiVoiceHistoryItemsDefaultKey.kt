package cn.dormedex.noiz.ui.page.aivoice

/**
 * Returns null for every item, which leaves lazy lists keying rows by position.
 */
internal object AiVoiceHistoryItemsDefaultKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
