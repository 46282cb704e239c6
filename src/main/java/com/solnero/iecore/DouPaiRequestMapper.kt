/*
 * Starts the template-video task with the face image URL that DouPaiUploadConsumer stored in the
 * shared ref. The upload info passed in is ignored, so the consumer must have run first.
 */
package com.solnero.iecore

import com.solnero.iecore.service.TaskIdResult
import com.solnero.iecore.service.UploadFileProgressInfo

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import kotlin.jvm.internal.Ref

internal class DouPaiRequestMapper(private val faceImageUrl: Ref.ObjectRef<String>, private val templateVideoUrl: String) :
    Function<UploadFileProgressInfo, ObservableSource<out TaskIdResult>> {

    override fun apply(t: UploadFileProgressInfo): ObservableSource<out TaskIdResult> {
        return PhotoAnimationFactory.imageEffectRepository.douPai(faceImageUrl.element, templateVideoUrl)
    }
}
