/*
 * Turns a submitted dewatermark task into a stream that queries its result every 2.5 seconds until
 * DewaterMaskFinishedPredicate stops it.
 */
package com.solnero.iecore

import com.solnero.iecore.entity.ResultDataEntity
import com.solnero.iecore.repository.GetResultRepository
import com.solnero.iecore.service.ImageResult

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

internal class DewaterMaskTaskPoller(private val imageResult: Ref.ObjectRef<Any?>) :
    Function<ImageResult, ObservableSource<out ResultDataEntity>> {

    override fun apply(it: ImageResult): ObservableSource<out ResultDataEntity> {
        imageResult.element = it
        // The first query fires at once. The finishing item is still emitted before completion,
        // and a throw from the predicate ends the stream with an error.
        return Observable.interval(0, 2500, TimeUnit.MILLISECONDS)
            .flatMap {
                GetResultRepository().getResult(taskId = (imageResult.element as ImageResult).data.taskId)
            }
            .takeUntil(DewaterMaskFinishedPredicate)
    }
}
