/*
 * Stores the uploaded face image URL in the shared ref that DouPaiRequestMapper reads and sets
 * progress to 20. An ERROR state throws so the stream errors before the request.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ProcessState
import com.solnero.iecore.service.UploadFileProgressInfo

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

internal class DouPaiUploadConsumer(
    private val faceImageUrl: Ref.ObjectRef<String>,
    private val progress: Ref.IntRef,
    private val callback: RequestCallback
) : Consumer<UploadFileProgressInfo> {

    override fun accept(it: UploadFileProgressInfo) {
        faceImageUrl.element = it.url
        progress.element = 20
        callback.onProgress(progress.element)
        if (it.state == ProcessState.ERROR) {
            throw Exception("上传失败")
        }
    }
}
