package cn.dormedex.noiz.ui.page.role

import cn.dormedex.noiz.model.role.RoleListRoleUi

class RoleListItemsContentTypeAt(
    private val contentType: (RoleListRoleUi) -> Any?,
    private val items: List<RoleListRoleUi>
) : (Int) -> Any? {
    /**
     * Maps a list index to that item's content type; null is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
