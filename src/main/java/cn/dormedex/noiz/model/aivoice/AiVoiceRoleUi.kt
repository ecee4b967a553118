/*
 * Holds a voice role shown in the UI.
 */
package cn.dormedex.noiz.model.aivoice

data class AiVoiceRoleUi(
    val roleId: String,
    val name: String,
    val describe: String = "",
    val headPath: String = "",
    val voicePath: String = "",
    val isExample: Boolean = false
) {
    /**
     * A blank roleId such as "  " falls back to name.
     */
    val id: String
        get() = roleId.ifBlank { name }
}
