/*
 * Turns each polled result into callback calls: a video URL ends the task at progress 100, and any
 * other result raises the shared progress count.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ResultDataOss
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class DynamicPhotoResultConsumer(private val callback: RequestCallback, private val progress: Ref.IntRef) :
    Consumer<ResultDataOss> {
    override fun accept(t: ResultDataOss?) {
        if (t?.video_url != null) {
            callback.onProgress(100)
            callback.onTaskProcessSucceed(t.video_url)
        } else {

            // Raises the count only while it is below 90, e.g. starting from 20 it reaches 90
            // after 14 empty results and then holds.
            if (progress.element < 90) {
                progress.element += 5
                callback.onProgress(progress.element)
            }
        }
    }

}
