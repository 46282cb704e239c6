/*
 * Reports a base64 image response: a present image gives 100% progress and then success, otherwise
 * the message is sent as a failure.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ResultDataWithPictureEffectsBase64

import io.reactivex.functions.Consumer

//PictureDefoggingConsumer
class PictureDefoggingConsumer(
    private val callback: RequestCallback
) : Consumer<ResultDataWithPictureEffectsBase64> {
    override fun accept(t: ResultDataWithPictureEffectsBase64?) {
        t?.image?.let {
            callback.onProgress(100)
            callback.onTaskProcessSucceedBase64(it)
        } ?: kotlin.run {
            // A null response, or one without image and message, triggers no callback.
            t?.message?.let {
                callback.onTaskProcessFailure(it)
            }
        }
    }
}
