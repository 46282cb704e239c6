/*
 * Result entities inherit this status code (default 0) and optional message, which consumers
 * check.
 */
package com.solnero.iecore.service

/**
 * 接口返回的公共部分：状态码与提示信息
 */
open class BaseApiEntity {
    var code: Int = 0
    var message: String? = null
}
