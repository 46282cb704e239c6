package com.solnero.iecore.service

/**
 * 说明：上传文件进度信息
 */
data class UploadFileProgressInfo(var progress: Int = 0, var index: Int = 0, var state: ProcessState = ProcessState.IDLE, var url: String = "")
