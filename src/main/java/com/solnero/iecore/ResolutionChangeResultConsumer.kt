/*
 * Maps each polled result to callback reports: a video URL finishes the task at 100%, and a
 * pending result raises the shared progress counter.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.entity.ResultDataEntity

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

//ResolutionChangeResultConsumer
class ResolutionChangeResultConsumer(
    private val callback: RequestCallback,
    private val progress: Ref.IntRef
) : Consumer<ResultDataEntity> {
    override fun accept(t: ResultDataEntity?) {
        t?.data?.videoUrl?.let {
            callback.onProgress(100)
            callback.onTaskProcessSucceed(it)
        } ?: kotlin.run {
            // Adds 5 per pending poll until 90; e.g. starting at 35 it goes 40, 45, and so on up
            // to 90, then holds until success.
            if (progress.element < 90) {
                progress.element += 5
                callback.onProgress(progress.element)
            }
        }
    }
}
