/*
 * Handles each upload progress event. It records the uploaded URL for the next mapper and reports
 * progress 10. It fails the stream when the upload state is ERROR.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ProcessState
import com.solnero.iecore.service.UploadFileProgressInfo
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class DynamicPhotoUploadConsumer(
    private val faceImageUrl: Ref.ObjectRef<String>,
    private val progress: Ref.IntRef,
    private val callback: RequestCallback
) : Consumer<UploadFileProgressInfo> {
    @Throws(Exception::class)
    override fun accept(it: UploadFileProgressInfo) {
        faceImageUrl.element = it.url
        progress.element = 10
        callback.onProgress(progress.element)
        // The URL and progress are written before this check, so a failed upload still overwrites
        // them.
        if (it.state == ProcessState.ERROR) {
            throw Exception("上传失败")
        }
    }
}
