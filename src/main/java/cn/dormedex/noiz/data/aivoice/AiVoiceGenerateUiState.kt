/*
 * Holds one immutable snapshot of the voice-generation screen's state.
 */
package cn.dormedex.noiz.data.aivoice

import cn.dormedex.noiz.model.aivoice.AiVoiceGenerationModel
import cn.dormedex.noiz.model.aivoice.AiVoiceRoleUi
import cn.dormedex.noiz.model.aivoice.IndexTts2Config

/**
 * Every field has a default, so the no-argument constructor yields the role-selection step with
 * speed 1 and terms agreed, and with nothing selected, no text, no error and no submission
 * running.
 */
data class AiVoiceGenerateUiState(val currentStep: AiVoiceGenerateStep = AiVoiceGenerateStep.SelectVoiceRole, val selectedRoleId: String? = null, val exampleRoles: List<AiVoiceRoleUi> = emptyList(), val isLoadingExampleRoles: Boolean = false, val exampleRoleErrorMessage: String? = null, val inputText: String = "", val selectedModel: AiVoiceGenerationModel? = null, val indexTts2Config: IndexTts2Config = IndexTts2Config(), val speed: Float = 1f, val agreedToTerms: Boolean = true, val isSubmitting: Boolean = false, val message: String? = null, val messageVersion: Int = 0)
