package cn.dormedex.noiz.data.network

/** 登录过期异常，错误码 5。 */
class AuthExpiredException(
    message: String = "登录过期，请重新登录",
) : NoizApiException(5, message)
