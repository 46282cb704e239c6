/*
 * Holds the service base addresses; url is read once, when the object initializes.
 */
package com.solnero.iecore.const_

object Const {

    /**
     * 接口服务地址，设置了系统属性 iecore.url 时取其值
     */
    val url =
    System.getProperty("iecore.url") ?: "http://iconvert-api.example"

    const val VIDEO_RENDER_URL = "http://render.example"
}
