package cn.dormedex.noiz.ui.page.role

import cn.dormedex.noiz.model.role.RoleListRoleUi

class RoleListItemsKeyAt(
    private val key: (Any) -> Any,
    private val items: List<RoleListRoleUi>
) : (Int) -> Any {
    /**
     * Index must lie within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
