package cn.dormedex.noiz.ui.page.discover

private class DiscoverItemTypeFunction(
    private val items: List<Any>
) : (Int) -> Any? {
    // Items carry no content type.
    override fun invoke(index: Int): Any? {
        // This still indexes items, so an out-of-range index throws even though the value is
        // discarded.
        items[index]
        return null
    }
}
