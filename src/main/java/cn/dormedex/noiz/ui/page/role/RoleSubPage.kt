/*
 * Picks one of three role subpages: AiDenoise, CreateRole or RoleList.
 */
package cn.dormedex.noiz.ui.page.role

enum class RoleSubPage {
    AiDenoise,
    CreateRole,
    RoleList
}
