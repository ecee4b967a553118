/*
 * One discover sound for display, where a blank roleId falls back to name for id and a blank
 * describe falls back to a fixed placeholder text.
 */
package cn.dormedex.noiz.model.discover

data class DiscoverSoundUi(
    val roleId: String,
    val name: String,
    val describe: String,
    val headPath: String,
    val voicePath: String,
    val createdUser: String,
    val createdNum: Int,
) {
    val id: String get() = roleId.ifBlank { name }
    val description: String get() = describe.ifBlank { "暂无描述信息" }
}
