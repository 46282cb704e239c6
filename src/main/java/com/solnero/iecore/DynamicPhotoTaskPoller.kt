/*
 * Stores the submitted task result and reports progress 20. It then returns a stream that polls
 * the task's result until a result code marks it complete, and turns a failure code into an error.
 */
package com.solnero.iecore

import android.util.Log
import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ResultDataOss
import com.solnero.iecore.service.TaskIdResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

internal class DynamicPhotoTaskPoller(
    private val imageResult: Ref.ObjectRef<TaskIdResult>,
    private val progress: Ref.IntRef,
    private val callback: RequestCallback

) : Function<TaskIdResult, ObservableSource<out ResultDataOss>> {
    @Throws(Exception::class)
    override fun apply(it: TaskIdResult): ObservableSource<out ResultDataOss> {
        // Kept in the shared ref so the polling lambda can read the task id on every tick.
        imageResult.element = it
        progress.element = 20
        callback.onProgress(progress.element)
        Log.e("zsp", "imageResult: ${imageResult.element.code}")
        // Code 100500 ends the chain with an error before any polling starts.
        if (imageResult.element.code == 100500) {
            throw Exception("服务器处理异常")
        }
        // poll the result every 2.5 s until it is done or has failed
        return Observable.interval(0, 2500, TimeUnit.MILLISECONDS).flatMap {
            PhotoAnimationFactory.getResultAtOssRepository.getResult(imageResult.element.task_id)
        }.takeUntil(Predicate {
            // Throwing inside takeUntil errors the stream and stops the interval.
            if (it.code == 100603) {
                throw Exception("合成失败")
            }
            // takeUntil still emits the result that matches, so downstream sees the final result.
            it.code == 10000
        })
    }
}
