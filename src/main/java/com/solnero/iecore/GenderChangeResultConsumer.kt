/*
 * Reports a processed picture result: an image URL completes the task at progress 100, otherwise
 * the result's message becomes a failure. A null result or message triggers no callback.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ResultDataWithPictureEffects
import io.reactivex.functions.Consumer

class GenderChangeResultConsumer(private val callback: RequestCallback) :
    Consumer<ResultDataWithPictureEffects> {
    override fun accept(t: ResultDataWithPictureEffects?) {
        if (t?.image_url != null) {
            callback.onProgress(100)
            callback.onTaskProcessSucceed(t.image_url)
        } else {
            t?.message?.let {
                callback.onTaskProcessFailure(it)
            }
        }
    }

}
