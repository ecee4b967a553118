package cn.dormedex.noiz.data.network

/** 服务端返回的业务错误（code 非 0），message 为服务端给出的提示。 */
open class NoizApiException(
    val code: Int,
    message: String,
) : Exception(message)
