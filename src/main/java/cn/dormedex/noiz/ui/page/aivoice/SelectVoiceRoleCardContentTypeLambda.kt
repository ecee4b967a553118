package cn.dormedex.noiz.ui.page.aivoice

internal class SelectVoiceRoleCardContentTypeLambda(
  private val items: List<Any>
) : (Int) -> Any? {
  override fun invoke(it: Int): Any? {
    // The lookup still throws for an out-of-range index even though its result is unused.
    items.get(it)
    // 所有行使用相同的内容类型
    return null
  }

}
