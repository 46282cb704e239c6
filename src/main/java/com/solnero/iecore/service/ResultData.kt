/*
 * Task record with its ids, file, cover and video URLs, callback, pictures and integer status,
 * where every field must be given.
 */
package com.solnero.iecore.service

data class ResultData(
        var id: String,
        var appkey: String,
        var guid: String,
        var taskId: String,
        var fileUrl: String,
        var coverUrl: String,
        var videoUrl: String,
        var callback: String,
        var pics: String,
        var status: Int
)
