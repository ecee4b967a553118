/*
 * Fixed benefit rows for each membership tier, each row a VipBenefitType marker plus Chinese text.
 * The four tier lists are built once, when the object is first used, while characterPack builds a
 * new list per call so it can show current usage. Basic and professional line up row by row, as do
 * enterprise and flagship, so mostly the marker and the numbers change between them.
 */
package cn.dormedex.noiz.ui.page.vip

internal object VipBenefitTexts {
    /**
     * Basic tier: four Check rows, then seven Cross rows for the features it lacks.
     */
    val basic = listOf(
        VipBenefitUi(VipBenefitType.Check, "基础版声音克隆大模型"),
        VipBenefitUi(VipBenefitType.Check, "无限创建声音模型"),
        VipBenefitUi(VipBenefitType.Check, "每月12万字符"),
        VipBenefitUi(VipBenefitType.Check, "单次最长1500字符"),
        VipBenefitUi(VipBenefitType.Cross, "参考原声控制语气"),
        VipBenefitUi(VipBenefitType.Cross, "使用参数控制语气"),
        VipBenefitUi(VipBenefitType.Cross, "参考音频控制语气"),
        VipBenefitUi(VipBenefitType.Cross, "调节语速"),
        VipBenefitUi(VipBenefitType.Cross, "高速生成通道"),
        VipBenefitUi(VipBenefitType.Cross, "使用AI降噪功能"),
        VipBenefitUi(VipBenefitType.Cross, "多设备同时登录")
    )

    /**
     * Mirrors basic row by row, all Check, with higher quotas.
     */
    val professional = listOf(
        VipBenefitUi(VipBenefitType.Check, "专业版声音克隆大模型"),
        VipBenefitUi(VipBenefitType.Check, "无限创建声音模型"),
        VipBenefitUi(VipBenefitType.Check, "每月24万字符"),
        VipBenefitUi(VipBenefitType.Check, "单次最长5000字符"),
        VipBenefitUi(VipBenefitType.Check, "参考原声控制语气"),
        VipBenefitUi(VipBenefitType.Check, "使用参数控制语气"),
        VipBenefitUi(VipBenefitType.Check, "参考音频控制语气"),
        VipBenefitUi(VipBenefitType.Check, "调节语速"),
        VipBenefitUi(VipBenefitType.Check, "高速生成通道"),
        VipBenefitUi(VipBenefitType.Check, "无限使用AI降噪"),
        VipBenefitUi(VipBenefitType.Check, "3台设备同时登录")
    )

    /**
     * Five Check rows, then four Cross rows; flagship keeps this order with all Check and larger
     * numbers.
     */
    val enterprise = listOf(
        VipBenefitUi(VipBenefitType.Check, "专业版声音克隆大模型"),
        VipBenefitUi(VipBenefitType.Check, "每月24万字符"),
        VipBenefitUi(VipBenefitType.Check, "单次最长5000字符"),
        VipBenefitUi(VipBenefitType.Check, "语气控制调语速AI降噪"),
        VipBenefitUi(VipBenefitType.Check, "3台设备同时登录"),
        VipBenefitUi(VipBenefitType.Cross, "多语言（仅中英文）"),
        VipBenefitUi(VipBenefitType.Cross, "同时提多个任务"),
        VipBenefitUi(VipBenefitType.Cross, "API调用服务"),
        VipBenefitUi(VipBenefitType.Cross, "可付费定制增加任务数、并发数、单次最长字符数、登录设备数（详询客服）")
    )

    val flagship = listOf(
        VipBenefitUi(VipBenefitType.Check, "旗舰版声音克隆大模型"),
        VipBenefitUi(VipBenefitType.Check, "每月50万字符"),
        VipBenefitUi(VipBenefitType.Check, "单次最长5000字符"),
        VipBenefitUi(VipBenefitType.Check, "语气控制调语速AI降噪"),
        VipBenefitUi(VipBenefitType.Check, "10台设备同时登录"),
        VipBenefitUi(VipBenefitType.Check, "支持12种语言"),
        VipBenefitUi(VipBenefitType.Check, "同时提30个任务"),
        VipBenefitUi(VipBenefitType.Check, "API调用服务"),
        VipBenefitUi(VipBenefitType.Check, "可付费定制增加任务数、并发数、单次最长字符数、登录设备数（详询客服）")
    )

    /**
     * usedCharacters goes into the text unchanged before the 万 unit, so it must already count in
     * ten-thousands: 3 gives 本月您已消耗3万字符. All rows use Dot.
     */
    fun characterPack(usedCharacters: Int): List<VipBenefitUi> = listOf(
        VipBenefitUi(VipBenefitType.Dot, "普通会员加12万字符"),
        VipBenefitUi(VipBenefitType.Dot, "专业会员加24万字符"),
        VipBenefitUi(VipBenefitType.Dot, "企业会员加24万字符"),
        VipBenefitUi(VipBenefitType.Dot, "可多次叠加购买"),
        VipBenefitUi(VipBenefitType.Dot, "本月您已消耗${usedCharacters}万字符")
    )
}
