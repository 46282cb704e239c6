/*
 * Adds each uploaded file URL to the shared list that CartoonFaceUploadMapper later submits, and
 * sets the shared progress to 35.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ProcessState
import com.solnero.iecore.service.UploadFileProgressInfo

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

internal class CartoonFaceUploadConsumer(
    private val imageUriList: ArrayList<String>,
    private val progress: Ref.IntRef,
    private val callback: RequestCallback
) : Consumer<UploadFileProgressInfo> {

    override fun accept(it: UploadFileProgressInfo) {
        imageUriList.add(it.url)
        progress.element = 35
        callback.onProgress(progress.element)
        // Throwing from accept makes the Rx stream error, so an upload in the ERROR state never
        // reaches the request step.
        if (it.state == ProcessState.ERROR) {
            throw Exception("上传失败")
        }
    }
}
