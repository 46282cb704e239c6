/*
 * Uploads one file as multipart with signed fields and maps the reply to a single progress item.
 * Failures become an item rather than a stream error. A non-empty url gives UPLOAD_COMPLETE at
 * 100, while an empty url or any thrown error gives ERROR, which downstream consumers turn into
 * exceptions.
 */
package com.solnero.iecore.repository

import com.solnero.iecore.const_.Const
import com.solnero.iecore.service.FileType
import com.solnero.iecore.service.ProcessState
import com.solnero.iecore.service.UploadFileProgressInfo
import io.reactivex.Observable
import java.io.File

class UploadFileRepository(private val deviceId: String, private val timesDiff: Long, private val productInfo: String) {

    /**
     * 上传文件，只发出一项：成功时带 url 与 UPLOAD_COMPLETE，失败（含网络错误）时为 ERROR
     */
    fun uploadFile(file: File, fileType: FileType): Observable<UploadFileProgressInfo> {
        // As an expression, this when must cover every FileType, so adding a constant fails to
        // compile until it is mapped.
        val mediaType = when (fileType) {
            FileType.Photo -> "image/*"
            FileType.MP3 -> "audio/mpeg"
            FileType.MP4 -> "video/mp4"
        }
        return apiService.uploadImageFix(Const.url + "/api/v4/sub/upload/file",
            fileBody(file, mediaType, signedParams(deviceId, timesDiff, productInfo)))
            .map {
                // An empty url, such as "", yields an ERROR item.
                if (it.url.isNotEmpty()) UploadFileProgressInfo(100, 0, ProcessState.UPLOAD_COMPLETE, it.url)
                else UploadFileProgressInfo(state = ProcessState.ERROR)
            }
            .onErrorReturn { UploadFileProgressInfo(state = ProcessState.ERROR) }
    }
}
