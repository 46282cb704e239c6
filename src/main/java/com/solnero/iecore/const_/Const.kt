package com.solnero.iecore.const_

object Const {

    /**
     * 接口服务地址
     */
    val url =
    "http://iconvert-api.example"

    /**
     * Being const, this is copied into callers at compile time, so rebuild them after changing it.
     */
    const val VIDEO_RENDER_URL = "http://render.example"
}
