/*
 * Runs a four-step voice-generation wizard (choose a voice role, enter text, choose a model,
 * choose a speed) and sends the finished draft to AiVoiceRepository.createVoice. All screen state
 * lives in one immutable uiState, and each change replaces it through copy so Compose observers
 * pick it up. VipLevel limits text length, models and speed, and submitGeneration repeats the
 * checks that goNext makes step by step. The role list merges the account's roles, fetched example
 * roles and one pinned discover role. displayRoles records the account roles that later
 * example-role refreshes use to choose a selection.
 */
package cn.dormedex.noiz.data.aivoice

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.aivoice.AiVoiceGenerationModel
import cn.dormedex.noiz.model.aivoice.AiVoiceRoleUi
import cn.dormedex.noiz.model.aivoice.IndexTts2Config
import cn.dormedex.noiz.model.aivoice.IndexTts2ConfigMode
import cn.dormedex.noiz.model.aivoice.IndexTts2Emotion
import cn.dormedex.noiz.model.vip.VipLevel
import kotlinx.coroutines.launch
import org.json.JSONObject

class AiVoiceGenerateViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Builds its own API client and session store from the application context, so each ViewModel
     * instance has its own repository.
     */
    private val repository = AiVoiceRepository(
        apiClient = NoizApiClient(),
        sessionStore = UserSessionStore(application.applicationContext)
    )

    /**
     * Only this class replaces the state, and each mutation below is a full copy rather than a
     * field write.
     */
    var uiState by mutableStateOf(AiVoiceGenerateUiState())
        private set

    /**
     * Set only after a successful fetch. A failed fetch leaves it false, so the next
     * loadExampleRolesIfNeeded call tries again, and resetForAccountChanged clears it.
     */
    private var hasLoadedExampleRoles = false
    /**
     * Non-null only while the current role came from the discover flow; buildDisplayRoles puts it
     * first in every role list.
     */
    private var pinnedDiscoverRole: AiVoiceRoleUi? = null
    /** The account's own roles as the page last passed them to displayRoles. */
    private var accountRoles: List<AiVoiceRoleUi> = emptyList()

    fun loadExampleRolesIfNeeded() {
        // The loading check stops a second fetch from starting while one is in flight.
        if (hasLoadedExampleRoles || uiState.isLoadingExampleRoles) return
        refreshExampleRoles()
    }

    /**
     * accountRoles is kept here and is only replaced the next time displayRoles is called.
     */
    fun resetForAccountChanged() {
        pinnedDiscoverRole = null
        hasLoadedExampleRoles = false
        uiState = AiVoiceGenerateUiState()
    }

    fun refreshExampleRoles() {
        viewModelScope.launch {
            uiState = uiState.copy(
                isLoadingExampleRoles = true,
                exampleRoleErrorMessage = null,
                message = null
            )
            // Any exception from the fetch is caught and turned into exampleRoleErrorMessage, not
            // rethrown.
            runCatching { repository.fetchCommonRoles() }
                .onSuccess { roles ->
                    hasLoadedExampleRoles = true
                    // Selection is recomputed against the merged list. For example, if the
                    // previously selected id is gone, the first displayed role is chosen, or null
                    // if the list is empty.
                    uiState = uiState.copy(
                        exampleRoles = roles,
                        selectedRoleId = selectedRoleIdFor(buildDisplayRoles(accountRoles, roles), uiState.selectedRoleId),
                        isLoadingExampleRoles = false,
                        exampleRoleErrorMessage = null,
                        message = null
                    )
                }
                .onFailure { error ->
                    uiState = uiState.copy(
                        selectedRoleId = selectedRoleIdFor(buildDisplayRoles(accountRoles, emptyList()), uiState.selectedRoleId),
                        exampleRoles = emptyList(),
                        isLoadingExampleRoles = false,
                        exampleRoleErrorMessage = error.message?.takeIf { it.isNotBlank() } ?: "示例声音角色加载失败，请重试"
                    )
                }
        }
    }

    fun selectRole(role: AiVoiceRoleUi) {
        uiState = uiState.copy(selectedRoleId = role.id, message = null)
    }

    fun useDiscoverRole(role: AiVoiceRoleUi) {
        // Forcing isExample makes useRole pin this role even if the caller's copy was not marked
        // as an example.
        useRole(role.copy(isExample = true))
    }

    fun useRole(role: AiVoiceRoleUi) {
        // Choosing a non-example role clears any earlier pin.
        pinnedDiscoverRole = role.takeIf { it.isExample }
        uiState = uiState.copy(
            currentStep = AiVoiceGenerateStep.SelectVoiceRole,
            selectedRoleId = role.id,
            message = null
        )
    }

    /**
     * Returns true when the step advanced, and returns false after showing a message. At
     * SelectSpeed it returns true without changing state.
     */
    fun goNext(vipLevel: VipLevel): Boolean {
        return when (uiState.currentStep) {
            AiVoiceGenerateStep.SelectVoiceRole -> {
                if (uiState.selectedRoleId.isNullOrBlank()) {
                    showMessage("请先选择声音角色")
                    false
                } else {
                    uiState = uiState.copy(currentStep = AiVoiceGenerateStep.InputText, message = null)
                    true
                }
            }

            AiVoiceGenerateStep.InputText -> {
                val validationMessage = inputTextValidationMessage(vipLevel)
                if (validationMessage != null) {
                    showMessage(validationMessage)
                    false
                } else {
                    uiState = uiState.copy(currentStep = AiVoiceGenerateStep.SelectModel, message = null)
                    true
                }
            }

            AiVoiceGenerateStep.SelectModel -> {
                val model = uiState.selectedModel
                when {
                    model == null -> {
                        showMessage("请选择生成大模型")
                        false
                    }
                    // A model chosen earlier is checked again here because the VIP level passed in
                    // may differ from the one used at selection.
                    !canUseModel(model, vipLevel) -> {
                        showMessage(modelPermissionMessage(model))
                        false
                    }
                    else -> {
                        uiState = uiState.copy(currentStep = AiVoiceGenerateStep.SelectSpeed, message = null)
                        true
                    }
                }
            }

            AiVoiceGenerateStep.SelectSpeed -> true
        }
    }

    fun goPrevious() {
        uiState = uiState.copy(
            currentStep = when (uiState.currentStep) {
                // The first step maps to itself, so calling this there only clears the message.
                AiVoiceGenerateStep.SelectVoiceRole -> AiVoiceGenerateStep.SelectVoiceRole
                AiVoiceGenerateStep.InputText -> AiVoiceGenerateStep.SelectVoiceRole
                AiVoiceGenerateStep.SelectModel -> AiVoiceGenerateStep.InputText
                AiVoiceGenerateStep.SelectSpeed -> AiVoiceGenerateStep.SelectModel
            },
            message = null
        )
    }

    fun updateInputText(text: String) {
        uiState = uiState.copy(inputText = text, message = null)
    }

    fun selectModel(model: AiVoiceGenerationModel, vipLevel: VipLevel): Boolean {
        if (!canUseModel(model, vipLevel)) {
            showMessage(modelPermissionMessage(model))
            return false
        }
        uiState = uiState.copy(selectedModel = model, message = null)
        return true
    }

    fun updateIndexTts2Config(config: IndexTts2Config) {
        // Editing the IndexTts2 config also selects that model without a permission check. goNext
        // and submitGeneration still reject it for lower tiers.
        uiState = uiState.copy(selectedModel = AiVoiceGenerationModel.IndexTts2, indexTts2Config = config, message = null)
    }

    fun updateSpeed(speed: Float, vipLevel: VipLevel): Boolean {
        // Only Svip and Enterprise may change speed; otherwise the stored speed is left as it was.
        if (!canUseSpeed(vipLevel)) {
            showSpeedPermissionMessage()
            return false
        }
        uiState = uiState.copy(speed = speed, message = null)
        return true
    }

    fun showSpeedPermissionMessage() {
        showMessage(speedPermissionMessage)
    }

    fun updateTermsAgreement(agreed: Boolean) {
        uiState = uiState.copy(
            agreedToTerms = agreed,
            message = if (agreed && uiState.message == termsAgreementMessage) null else uiState.message
        )
    }

    /**
     * Example roles and accountRoles are kept, and agreement goes back to checked for the next
     * draft.
     */
    fun resetGenerateDraftAfterSuccessfulSubmit() {
        pinnedDiscoverRole = null
        uiState = uiState.copy(
            currentStep = AiVoiceGenerateStep.SelectVoiceRole,
            selectedRoleId = null,
            inputText = "",
            selectedModel = null,
            indexTts2Config = IndexTts2Config(),
            speed = 1f,
            agreedToTerms = true,
            isSubmitting = false,
            message = null
        )
    }

    fun submitGeneration(vipLevel: VipLevel, onSuccess: (taskId: String?) -> Unit) {
        // The first failing check shows its message and stops, in the same order as the wizard
        // steps.
        if (uiState.isSubmitting) return
        val roleId = uiState.selectedRoleId
        if (roleId.isNullOrBlank()) {
            showMessage("请先选择声音角色")
            return
        }
        val inputValidation = inputTextValidationMessage(vipLevel)
        if (inputValidation != null) {
            showMessage(inputValidation)
            return
        }
        val model = uiState.selectedModel
        if (model == null) {
            showMessage("请选择生成大模型")
            return
        }
        if (!canUseModel(model, vipLevel)) {
            showMessage(modelPermissionMessage(model))
            return
        }
        if (!uiState.agreedToTerms) {
            showMessage(termsAgreementMessage)
            return
        }
        // Null means the upload mode has no file, and buildTonePayload has already shown the
        // message.
        val tonePayload = buildTonePayload(model) ?: return
        val request = AiVoiceCreateRequest(
            content = uiState.inputText.trim(),
            roleId = roleId,
            style = model.style,
            genre = tonePayload.genre,
            ext = tonePayload.ext,
            emotionPath = tonePayload.emotionPath,
            speed = if (canUseSpeed(vipLevel)) uiState.speed else null
        )
        viewModelScope.launch {
            uiState = uiState.copy(isSubmitting = true, message = null)
            runCatching { repository.createVoice(request) }
                .onSuccess { taskId ->
                    onSuccess(taskId)
                    resetGenerateDraftAfterSuccessfulSubmit()
                }
                .onFailure { error ->
                    uiState = uiState.copy(isSubmitting = false)
                    showMessage(error.message?.takeIf { it.isNotBlank() } ?: "提交失败，请稍后重试")
                }
        }
    }

    /**
     * Counts UTF-8 bytes, not characters. For example, 500 CJK characters take 1500 bytes, which
     * is exactly the NonVip/Vip limit, and 501 characters fail it.
     */
    fun inputTextByteCount(): Int = uiState.inputText.toByteArray(Charsets.UTF_8).size

    /**
     * Both limits are byte counts compared with inputTextByteCount in inputTextValidationMessage.
     */
    fun inputTextMaxBytes(vipLevel: VipLevel): Int = when (vipLevel) {
        VipLevel.NonVip -> 1500
        VipLevel.Vip -> 1500
        VipLevel.Svip -> 5000
        VipLevel.Enterprise -> 5000
    }

    fun inputTextPlaceholder(vipLevel: VipLevel): String = when (vipLevel) {
        VipLevel.NonVip -> "请输入您希望模型朗读的文本内容"
        VipLevel.Vip -> "请输入您希望模型朗读的文本内容（请不要超过1500字符）"
        VipLevel.Svip -> "请输入您希望模型朗读的文本内容（请不要超过5000字符）"
        VipLevel.Enterprise -> "请输入您希望模型朗读的文本内容（请不要超过5000字符）"
    }

    fun inputTextValidationMessage(vipLevel: VipLevel): String? {
        // Whitespace-only text counts as empty, and submit later sends the trimmed text.
        if (uiState.inputText.isBlank()) return "文本不能为空"
        val maxBytes = inputTextMaxBytes(vipLevel)
        if (inputTextByteCount() > maxBytes) return "输入内容过长，请控制在${maxBytes}字符以内"
        return null
    }

    /**
     * Visibility is looser than permission: Svip sees MultiVoice but canUseModel refuses it, so
     * choosing it shows the enterprise-only message.
     */
    fun shouldShowModel(model: AiVoiceGenerationModel, vipLevel: VipLevel): Boolean =
        when (model) {
            AiVoiceGenerationModel.MultiVoice -> vipLevel == VipLevel.Svip || vipLevel == VipLevel.Enterprise
            else -> true
        }

    /**
     * IndexTts15 needs any paid tier, IndexTts2 needs Svip or Enterprise, and MultiVoice needs
     * Enterprise.
     */
    fun canUseModel(model: AiVoiceGenerationModel, vipLevel: VipLevel): Boolean =
        when (model) {
            AiVoiceGenerationModel.IndexTts2 -> vipLevel == VipLevel.Svip || vipLevel == VipLevel.Enterprise
            AiVoiceGenerationModel.MultiVoice -> vipLevel == VipLevel.Enterprise
            AiVoiceGenerationModel.IndexTts15 -> vipLevel != VipLevel.NonVip
        }

    fun canUseSpeed(vipLevel: VipLevel): Boolean =
        vipLevel == VipLevel.Svip || vipLevel == VipLevel.Enterprise

    /**
     * Example roles are offered only when the account has no roles of its own. The list is saved
     * so that refreshExampleRoles can recompute selection against the same account roles.
     */
    fun displayRoles(accountRoles: List<AiVoiceRoleUi>): List<AiVoiceRoleUi> {
        this.accountRoles = accountRoles
        val exampleRoles = if (accountRoles.isEmpty()) uiState.exampleRoles else emptyList()
        return buildDisplayRoles(accountRoles, exampleRoles)
    }

    /**
     * Writes state only when the selection actually changes, so calling it on every recomposition
     * does not trigger an endless update loop.
     */
    fun syncRoleSelection(displayRoles: List<AiVoiceRoleUi>) {
        val selectedRoleId = selectedRoleIdFor(displayRoles, uiState.selectedRoleId)
        if (selectedRoleId != uiState.selectedRoleId) {
            uiState = uiState.copy(selectedRoleId = selectedRoleId)
        }
    }

    fun shouldUseExampleRoles(accountRoles: List<AiVoiceRoleUi>): Boolean =
        accountRoles.isEmpty() && (uiState.exampleRoles.isNotEmpty() || pinnedDiscoverRole != null)

    private fun buildDisplayRoles(
        accountRoles: List<AiVoiceRoleUi>,
        exampleRoles: List<AiVoiceRoleUi>
    ): List<AiVoiceRoleUi> {
        // Account roles always win over examples; the two lists are never mixed.
        val baseRoles = if (accountRoles.isNotEmpty()) accountRoles else exampleRoles
        val pinnedRole = pinnedDiscoverRole ?: return baseRoles
        // Removes the pinned id from the base list so it appears once. For example, base [a, b, c]
        // with pinned b gives [b, a, c].
        return listOf(pinnedRole) + baseRoles.filterNot { it.id == pinnedRole.id }
    }

    private fun selectedRoleIdFor(roles: List<AiVoiceRoleUi>, preferredRoleId: String?): String? {
        // Keeps the preferred id if it is still listed, otherwise falls back to the first role,
        // and returns null for an empty list.
        if (preferredRoleId != null && roles.any { it.id == preferredRoleId }) return preferredRoleId
        return roles.firstOrNull()?.id
    }

    private fun modelPermissionMessage(model: AiVoiceGenerationModel): String =
        when (model) {
            AiVoiceGenerationModel.IndexTts15 -> "请升级为会员后使用此功能"
            AiVoiceGenerationModel.IndexTts2 -> "请升级为专业会员后使用"
            AiVoiceGenerationModel.MultiVoice -> "仅企业会员可使用多语音模型"
        }

    /**
     * genre is 0 for every model except IndexTts2 and for IndexTts2 reference-audio mode, 1 for
     * emotion sliders with ext carrying the JSON, and 2 for an uploaded file whose path goes in
     * emotionPath.
     */
    private fun buildTonePayload(selectedModel: AiVoiceGenerationModel): TonePayload? {
        if (selectedModel != AiVoiceGenerationModel.IndexTts2) {
            return TonePayload(genre = 0, ext = "", emotionPath = "")
        }
        val config = uiState.indexTts2Config
        return when (config.mode) {
            IndexTts2ConfigMode.ReferenceAudio -> TonePayload(genre = 0, ext = "", emotionPath = "")
            IndexTts2ConfigMode.EmotionParams -> TonePayload(
                genre = 1,
                ext = buildEmotionExt(config.emotions),
                emotionPath = ""
            )
            IndexTts2ConfigMode.UploadReferenceAudio -> {
                if (config.uploadReferenceAudioPath.isBlank()) {
                    showMessage("请先上传参考音频")
                    return null
                }
                TonePayload(genre = 2, ext = "", emotionPath = config.uploadReferenceAudioPath)
            }
        }
    }

    /**
     * All eight keys are always written, and any emotion missing from the map is sent as 0.
     */
    private fun buildEmotionExt(emotions: Map<IndexTts2Emotion, Float>): String {
        return JSONObject()
            .put("happy", emotions[IndexTts2Emotion.Happy] ?: 0f)
            .put("angry", emotions[IndexTts2Emotion.Angry] ?: 0f)
            .put("sad", emotions[IndexTts2Emotion.Sad] ?: 0f)
            .put("afraid", emotions[IndexTts2Emotion.Fear] ?: 0f)
            .put("disgusted", emotions[IndexTts2Emotion.Disgust] ?: 0f)
            .put("melancholic", emotions[IndexTts2Emotion.Melancholy] ?: 0f)
            .put("surprised", emotions[IndexTts2Emotion.Surprise] ?: 0f)
            .put("calm", emotions[IndexTts2Emotion.Calm] ?: 0f)
            .toString()
    }

    private fun showMessage(message: String) {
        // Bumping messageVersion marks a repeated identical message as new, so the UI can show it
        // again.
        uiState = uiState.copy(message = message, messageVersion = uiState.messageVersion + 1)
    }

    private data class TonePayload(
        val genre: Int,
        val ext: String,
        val emotionPath: String
    )

    private val speedPermissionMessage = "请升级为专业会员后使用该功能"
    /**
     * updateTermsAgreement compares against this exact string to decide whether to clear the
     * message.
     */
    private val termsAgreementMessage = "请先勾选并同意服务条款"
}
