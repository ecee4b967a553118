package cn.dormedex.noiz.ui.page.discover

private class DiscoverItemKeyFunction(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * An index outside items throws, and the key function receives both the index and the item.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
