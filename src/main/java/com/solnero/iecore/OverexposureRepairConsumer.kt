/*
 * Reports a base64 image response: an image means 100% progress and then success, otherwise the
 * response message is reported as a failure.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ResultDataWithPictureEffectsBase64

import io.reactivex.functions.Consumer

//OverexposureRepairConsumer
class OverexposureRepairConsumer(
    private val callback: RequestCallback
) : Consumer<ResultDataWithPictureEffectsBase64> {
    override fun accept(t: ResultDataWithPictureEffectsBase64?) {
        t?.image?.let {
            callback.onProgress(100)
            callback.onTaskProcessSucceedBase64(it)
        } ?: kotlin.run {
            // A null response, or one with neither image nor message, fires no callback.
            t?.message?.let {
                callback.onTaskProcessFailure(it)
            }
        }
    }
}
