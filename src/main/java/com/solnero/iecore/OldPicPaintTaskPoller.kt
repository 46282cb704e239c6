/*
 * Stores the submitted image result and returns a stream that polls the task status by its task
 * id. The stream ends once status is 2 and errors on a status or code of -1.
 */
package com.solnero.iecore

import com.solnero.iecore.entity.ResultDataEntity
import com.solnero.iecore.repository.GetResultRepository
import com.solnero.iecore.service.ImageResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

internal class OldPicPaintTaskPoller(private val imageResult: Ref.ObjectRef<ImageResult>) :
    Function<ImageResult, ObservableSource<out ResultDataEntity>> {
    @Throws(Exception::class)
    override fun apply(it: ImageResult): ObservableSource<out ResultDataEntity> {
        imageResult.element = it
        // poll the result every 2.5 s until it is done or has failed
        return Observable.interval(0, 2500, TimeUnit.MILLISECONDS).flatMap {
            // A new repository is created on every tick, and the task id is read from the shared
            // ref rather than from the tick value.
            GetResultRepository().getResult(imageResult.element.data.taskId)
        }.takeUntil(Predicate {
            // Either failure check throws, which errors the chain and cancels further polling.
            if (it.data.status == -1) {
                throw Exception("处理失败")
            }
            if (it.code == -1) {
                throw Exception("处理失败")
            }
            // The result with status 2 is still emitted before the stream completes.
            it.data.status == 2
        })
    }

}
