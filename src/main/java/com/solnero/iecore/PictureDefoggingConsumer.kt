package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ResultDataWithPictureEffects2

import io.reactivex.functions.Consumer

//PictureDefoggingConsumer
class PictureDefoggingConsumer(
    private val callback: RequestCallback
) : Consumer<ResultDataWithPictureEffects2> {
    override fun accept(t: ResultDataWithPictureEffects2?) {
        // Image present: report 100% then the base64 result; absent: report the message as
        // failure, or nothing if null.
        t?.image?.let {
            callback.onProgress(100)
            callback.onTaskProcessSucceedBase64(it)
        } ?: kotlin.run {
            t?.message?.let {
                callback.onTaskProcessFailure(it)
            }
        }
    }
}
