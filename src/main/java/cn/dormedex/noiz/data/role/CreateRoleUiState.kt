/*
 * Immutable state of the role-creation form: name, audio upload stage and result, and separate
 * error and success counters, with getters that derive what to show and which actions are enabled.
 */
package cn.dormedex.noiz.data.role

data class CreateRoleUiState(
    val roleName: String = "",
    val audioStage: CreateRoleAudioStage = CreateRoleAudioStage.Idle,
    val pendingAudio: CreateRolePendingAudio? = null,
    val uploadedFileName: String = "",
    val uploadedVoicePath: String = "",
    val fromDenoise: Boolean = false,
    val isCreating: Boolean = false,
    val uploadErrorMessage: String? = null,
    val uploadErrorVersion: Int = 0,
    val createErrorMessage: String? = null,
    val createErrorVersion: Int = 0,
    val createSuccessVersion: Int = 0,
) {
    /**
     * The pending clip's name wins; with no pending clip, a blank uploaded name gives null.
     */
    val displayFileName: String?
        get() = pendingAudio?.fileName ?: uploadedFileName.takeIf { it.isNotBlank() }

    val canUpload: Boolean
        get() = audioStage == CreateRoleAudioStage.ReadyToUpload && pendingAudio != null

    /**
     * Length counts after trimming, so " ab " passes with 2 characters.
     */
    val canCreate: Boolean
        get() = uploadedVoicePath.isNotBlank() &&
            roleName.trim().length in 2..20 &&
            !isCreating
}
