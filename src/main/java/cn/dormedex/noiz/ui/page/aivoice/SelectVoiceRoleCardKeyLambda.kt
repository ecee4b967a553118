package cn.dormedex.noiz.ui.page.aivoice

internal class SelectVoiceRoleCardKeyLambda(
  private val key: (Int, Any) -> Any,
  private val items: List<Any>
) : (Int) -> Any {
  /**
   * The index must be within items or the lookup throws.
   */
  override fun invoke(itemIndex: Int): Any {
    return key(itemIndex, items[itemIndex])
  }

}
