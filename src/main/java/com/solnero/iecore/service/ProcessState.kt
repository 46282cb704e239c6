package com.solnero.iecore.service

/**
 * 处理流程状态
 */
enum class ProcessState {

    /**
     * 初始状态
     */
    IDLE,

    /**
     * 文件上传中
     */
    UPLOADING,

    /**
     * 文件上传完毕
     */
    UPLOAD_COMPLETE,

    /**
     * 任务创建完毕，提取TaskId
     */
    TASK_CREATED,

    /**
     * 远程制作完成
     */
    TASK_COMPLETE,

    /**
     * 下载资源到本地中
     */
    DOWNLOADING,

    /**
     * 取消
     */
    CANCEL,

    /**
     * 发生错误
     */
    ERROR,

    /**
     * 任务完成，可以开始使用了
     */
    COMPLETE
}
