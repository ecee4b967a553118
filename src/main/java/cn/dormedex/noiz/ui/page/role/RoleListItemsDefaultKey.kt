package cn.dormedex.noiz.ui.page.role

/**
 * Returns null for every item, so callers get no per-item key.
 */
object RoleListItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
