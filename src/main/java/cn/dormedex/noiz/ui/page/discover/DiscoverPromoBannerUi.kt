package cn.dormedex.noiz.ui.page.discover

/**
 * Every field is nullable, so any part of the banner may be absent.
 */
private data class DiscoverPromoBannerUi(
    val title: String?,
    val subtitle: String?,
    val backgroundRes: Int?,
    val iconRes: Int?
)
