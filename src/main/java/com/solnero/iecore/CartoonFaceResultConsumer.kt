/*
 * Handles each polled cartoon-face result, reporting success with the video URL or nudging
 * progress while the task is still running.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.entity.ResultDataEntity

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class CartoonFaceResultConsumer(private val callback: RequestCallback, private val progress: Ref.IntRef) : Consumer<ResultDataEntity> {

    override fun accept(resultDataEntity: ResultDataEntity?) {
        resultDataEntity?.data?.videoUrl?.let {
            callback.onProgress(100)
            callback.onTaskProcessSucceed(it)
        } ?: run {
            // Each pending poll adds 5, and no more are added once 90 is reached. From 35, eleven
            // polls reach 90, which leaves 100 for success.
            if (progress.element < 90) {
                progress.element += 5
                callback.onProgress(progress.element)
            }
        }
    }
}
