/*
 * Holds the fixed three-item terms text as one string, with the shared leading indentation removed
 * by trimIndent.
 */
package cn.dormedex.noiz.ui.page.mine

internal object MineTermsSheetContent {
    val body: String = """
        1. 合法使用
        使用本产品即表示你确认不将本产品用于非法目的，并承诺合法使用。

        2. 版权责任
        使用本产品所涉及内容的版权责任由你自行承担。

        3. 付费说明
        本产品无自动扣费、续费。
    """.trimIndent()
}
