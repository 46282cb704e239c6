/*
 * Sends a base64 image result to the callback, with 100% progress before success, or the server
 * message as a failure when no image came back.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ResultDataWithPictureEffectsBase64

import io.reactivex.functions.Consumer

//PhotoClearConsumer
class PhotoClearConsumer(
    private val callback: RequestCallback
) : Consumer<ResultDataWithPictureEffectsBase64> {
    override fun accept(t: ResultDataWithPictureEffectsBase64?) {
        t?.image?.let {
            callback.onProgress(100)
            callback.onTaskProcessSucceedBase64(it)
        } ?: kotlin.run {
            // A response with neither image nor message reports nothing.
            t?.message?.let {
                callback.onTaskProcessFailure(it)
            }
        }
    }
}
