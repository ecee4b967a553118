/*
 * Holds one listed role and converts it to an AiVoiceRoleUi.
 */
package cn.dormedex.noiz.model.role

import cn.dormedex.noiz.model.aivoice.AiVoiceRoleUi

data class RoleListRoleUi(
    val roleId: String,
    val name: String,
    val describe: String = "",
    val headPath: String = "",
    val voicePath: String = "",
    val createdAt: String = ""
) {
    /**
     * Uses name when roleId is blank or whitespace, so roleId " " with name "A" gives "A".
     */
    val id: String
        get() = roleId.ifBlank { name }

    fun toAiVoiceRoleUi(): AiVoiceRoleUi = AiVoiceRoleUi(
        roleId,
        name,
        describe,
        headPath,
        voicePath,
        false
    )
}
