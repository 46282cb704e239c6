/*
 * Maps each polled task result to callback reports: a video URL ends the task at 100%, and
 * anything else nudges the shared progress counter up.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.entity.ResultDataEntity

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

//OldPicPaintResultConsumer
class OldPicPaintResultConsumer(
    private val callback: RequestCallback,
    private val progress: Ref.IntRef
) : Consumer<ResultDataEntity> {
    override fun accept(t: ResultDataEntity?) {
        t?.data?.videoUrl?.let {
            callback.onProgress(100)
            callback.onTaskProcessSucceed(it)
        } ?: kotlin.run {
            // Steps of 5 stop once 90 is reached, so 100 only comes from success; e.g. 85 becomes
            // 90 and then holds.
            if (progress.element < 90) {
                progress.element += 5
                callback.onProgress(progress.element)
            }
        }
    }
}
