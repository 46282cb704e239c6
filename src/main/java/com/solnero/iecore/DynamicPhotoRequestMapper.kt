package com.solnero.iecore

import com.solnero.iecore.service.DynamicType
import com.solnero.iecore.service.TaskIdResult
import com.solnero.iecore.service.UploadFileProgressInfo
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

/**
 * Ignores its input and uses the URL stored by DynamicPhotoUploadConsumer, so that
 * consumer must run first.
 */
internal class DynamicPhotoRequestMapper(
    private val faceImageUrl: Ref.ObjectRef<String>,
    private val dynamicType: DynamicType
) :
    Function<UploadFileProgressInfo, ObservableSource<out TaskIdResult>> {
    @Throws(Exception::class)
    override fun apply(it: UploadFileProgressInfo): ObservableSource<out TaskIdResult> {
        return PhotoAnimationFactory.getDynamicType(faceImageUrl.element, dynamicType)
    }
}
