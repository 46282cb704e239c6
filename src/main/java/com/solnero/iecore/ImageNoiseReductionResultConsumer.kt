/*
 * Reports a processed picture result: a Base64 image completes the task at progress 100 through
 * the Base64 callback, otherwise the result's message becomes a failure. A null result or message
 * triggers no callback.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ResultDataWithPictureEffectsBase64
import io.reactivex.functions.Consumer

class ImageNoiseReductionResultConsumer(private val callback: RequestCallback) :
    Consumer<ResultDataWithPictureEffectsBase64> {
    override fun accept(t: ResultDataWithPictureEffectsBase64?) {
        if (t?.image != null) {
            callback.onProgress(100)
            callback.onTaskProcessSucceedBase64(t.image)
        } else {
            t?.message?.let {
                callback.onTaskProcessFailure(it)
            }
        }
    }

}
