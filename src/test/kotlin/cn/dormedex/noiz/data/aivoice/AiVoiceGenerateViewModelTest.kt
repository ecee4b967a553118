/*
 * Checks the text step of AiVoiceGenerateViewModel without any UI, using the VIP level passed to
 * goNext.
 */
package cn.dormedex.noiz.data.aivoice

import cn.dormedex.noiz.StandIn
import cn.dormedex.noiz.model.aivoice.AiVoiceRoleUi
import cn.dormedex.noiz.model.vip.VipLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AiVoiceGenerateViewModelTest {
    @get:Rule val standIn = StandIn()

    @Test
    fun textChecksFollowTheUsersByteLimit() {
        val vm = AiVoiceGenerateViewModel(standIn.app)
        vm.useRole(AiVoiceRoleUi(roleId = "c1", name = "温柔女声"))
        assertTrue(vm.goNext(VipLevel.Vip))
        assertFalse(vm.goNext(VipLevel.Vip))
        assertEquals("文本不能为空", vm.uiState.message)
        // Each of these characters is 3 bytes in UTF-8, so 501 of them make 1503 bytes: over the
        // 1500 limit for Vip, but accepted for Svip on the last line.
        vm.updateInputText("声".repeat(501))
        assertFalse(vm.goNext(VipLevel.Vip))
        assertEquals("输入内容过长，请控制在1500字符以内", vm.uiState.message)
        assertTrue(vm.goNext(VipLevel.Svip))
    }
}
