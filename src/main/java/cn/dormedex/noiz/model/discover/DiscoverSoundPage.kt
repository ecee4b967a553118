/*
 * One page of discover sounds with the total count, page number and page size.
 */
package cn.dormedex.noiz.model.discover

data class DiscoverSoundPage(
    val items: List<DiscoverSoundUi>,
    val total: Int,
    val page: Int,
    val pageSize: Int,
)
