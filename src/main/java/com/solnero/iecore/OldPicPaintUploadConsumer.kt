/*
 * Handles upload progress events. Each event appends its URL to the shared list that the request
 * mapper later sends, then sets progress to 35. An ERROR state fails the stream.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ProcessState
import com.solnero.iecore.service.UploadFileProgressInfo
import io.reactivex.functions.Consumer
import java.util.ArrayList
import kotlin.jvm.internal.Ref

internal class OldPicPaintUploadConsumer(
    private val imageUriList: ArrayList<String>,
    private val progress: Ref.IntRef,
    private val callback: RequestCallback
) :
    Consumer<UploadFileProgressInfo> {
    @Throws(Exception::class)
    override fun accept(it: UploadFileProgressInfo) {
        // Every event adds one entry, even an event from a failed upload, because the state check
        // comes after.
        imageUriList.add(it.url)
        progress.element = 35
        callback.onProgress(progress.element)
        if (it.state == ProcessState.ERROR) {
            throw Exception("上传失败")
        }
    }
}
