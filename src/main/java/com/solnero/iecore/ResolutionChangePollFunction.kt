/*
 * Stores the created task and turns it into a stream of polled result entities, which
 * ResolutionChangeTakeUntilPredicate ends on success or turns into an error on failure.
 */
package com.solnero.iecore

import com.solnero.iecore.repository.GetResultRepository
import com.solnero.iecore.service.ImageResult
import com.solnero.iecore.entity.ResultDataEntity

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

//ResolutionChangePollFunction
class ResolutionChangePollFunction(
    private val imageResult: Ref.ObjectRef<ImageResult>
) : Function<ImageResult, ObservableSource<out ResultDataEntity>> {
    override fun apply(it: ImageResult): ObservableSource<out ResultDataEntity> {
        // Written to the shared reference so other holders of it can read the task.
        imageResult.element = it
        // poll the task result every 2500 ms until it finishes
        return Observable.interval(0, 2500, TimeUnit.MILLISECONDS)
            .flatMap {
                // The first tick fires at 0 ms, so the first query goes out at once, and each tick
                // re-reads the task id from the reference.
                GetResultRepository().getResult(imageResult.element.data.taskId)
            }
            .takeUntil(ResolutionChangeTakeUntilPredicate)
    }
}
