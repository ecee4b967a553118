package cn.dormedex.noiz.data.network

import okhttp3.Request

/** 每个接口请求和媒体下载都带上的登录 token 与安装 id。 */
object NoizRequestHeaders {
    fun applyTo(builder: Request.Builder, token: String, installId: String): Request.Builder =
        builder.header("token", token).header("installId", installId)
}
