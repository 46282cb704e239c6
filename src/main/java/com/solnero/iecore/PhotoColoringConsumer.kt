/*
 * Passes a base64 image response on: 100% progress and success when an image is present, else its
 * message as a failure.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ResultDataWithPictureEffectsBase64

import io.reactivex.functions.Consumer

//PhotoColoringConsumer
class PhotoColoringConsumer(
    private val callback: RequestCallback
) : Consumer<ResultDataWithPictureEffectsBase64> {
    override fun accept(t: ResultDataWithPictureEffectsBase64?) {
        t?.image?.let {
            callback.onProgress(100)
            callback.onTaskProcessSucceedBase64(it)
        } ?: kotlin.run {
            // With no image and no message, or a null response, no callback is made.
            t?.message?.let {
                callback.onTaskProcessFailure(it)
            }
        }
    }
}
