/*
 * Records each upload: its URL is added to the shared list read by the resolution change request,
 * and progress jumps to 35.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ProcessState
import com.solnero.iecore.service.UploadFileProgressInfo

import io.reactivex.functions.Consumer

import java.util.ArrayList

import kotlin.jvm.internal.Ref

//ResolutionChangeUploadConsumer
class ResolutionChangeUploadConsumer(
    private val imageUriList: ArrayList<String>,
    private val progress: Ref.IntRef,
    private val callback: RequestCallback
) : Consumer<UploadFileProgressInfo> {
    override fun accept(info: UploadFileProgressInfo) {
        imageUriList.add(info.url)
        progress.element = 35
        callback.onProgress(progress.element)
        // The URL is added and 35 reported before this check, so a failed upload still does both
        // before the exception leaves accept.
        if (info.state == ProcessState.ERROR) {
            throw Exception("上传失败")
        }
    }
}
