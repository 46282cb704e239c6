package com.solnero.iecore.callback

/**
 * Success arrives through one of two methods: an image URL, or the image as base64 data.
 */
interface RequestCallback {
    /**
     * 进度回调
     * @param progress 进度
     */
    fun onProgress(progress: Int)

    /**
     * 接口请求成功
     * @param url 图片的 url
     */
    fun onTaskProcessSucceed(url: String)

    /**
     * 接口请求失败
     * @param message 错误信息文本
     */
    fun onTaskProcessFailure(message: String)

    /**
     * 接口请求成功
     * @param base64 图片的 base64 数据
     */
    fun onTaskProcessSucceedBase64(base64: String)

}
