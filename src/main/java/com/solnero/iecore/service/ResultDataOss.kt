package com.solnero.iecore.service

/**
 * @param task_id  任务id
 * @param video_url 动态照片或表情包 视频路径
 * @param cover_url 封面图路径
 */
data class ResultDataOss(
    var task_id: String,
    var video_url: String,
    var cover_url: String
) : BaseApiEntity()
