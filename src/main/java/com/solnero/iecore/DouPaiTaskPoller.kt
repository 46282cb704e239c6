/*
 * Turns a submitted task id into a stream that queries its result every 2.5 seconds, with the
 * first query fired at once, until DouPaiFinishedPredicate stops it.
 */
package com.solnero.iecore

import com.solnero.iecore.service.ResultDataOss
import com.solnero.iecore.service.TaskIdResult

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

internal class DouPaiTaskPoller(private val imageResult: Ref.ObjectRef<Any?>) :
    Function<TaskIdResult, ObservableSource<out ResultDataOss>> {

    override fun apply(it: TaskIdResult): ObservableSource<out ResultDataOss> {
        // The task result is stored in the shared ref, and each tick reads its task_id back from
        // there. takeUntil still emits the finishing item before completing.
        imageResult.element = it
        return Observable.interval(0, 2500, TimeUnit.MILLISECONDS).flatMap {
            PhotoAnimationFactory.getResultAtOssRepository.getResult(taskID = (imageResult.element as TaskIdResult).task_id)
        }.takeUntil(DouPaiFinishedPredicate)
    }
}
