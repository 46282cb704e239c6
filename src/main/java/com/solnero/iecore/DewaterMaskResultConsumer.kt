/*
 * Handles each polled dewatermark result, reporting success with the cover URL or nudging progress
 * while the task is pending.
 */
package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.entity.ResultDataEntity

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class DewaterMaskResultConsumer(private val callback: RequestCallback, private val progress: Ref.IntRef) : Consumer<ResultDataEntity> {

    override fun accept(resultDataEntity: ResultDataEntity?) {
        resultDataEntity?.data?.coverUrl?.let {
            callback.onProgress(100)
            callback.onTaskProcessSucceed(it)
        } ?: run {
            // Each pending poll adds 5 until 90 is reached. From 60, six polls reach 90, leaving
            // 100 for success.
            if (progress.element < 90) {
                progress.element += 5
                callback.onProgress(progress.element)
            }
        }
    }
}
