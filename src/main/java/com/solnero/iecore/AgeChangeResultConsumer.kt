/*
 * Reports one age-change response to the callback: a non-null image_url gives progress 100 and
 * then success, otherwise a non-null message is reported as a failure. If the response is null, or
 * both fields are null, nothing is reported.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ResultDataWithPictureEffects

import io.reactivex.functions.Consumer

class AgeChangeResultConsumer(private val callback: RequestCallback) : Consumer<ResultDataWithPictureEffects> {

    override fun accept(resultData: ResultDataWithPictureEffects?) {
        resultData?.image_url?.let {
            callback.onProgress(100)
            callback.onTaskProcessSucceed(it)
        } ?: resultData?.message?.let {
            callback.onTaskProcessFailure(it)
        }
    }
}
