package com.solnero.iecore

import com.solnero.iecore.repository.DewatermarkRepository
import com.solnero.iecore.service.ImageResult
import com.solnero.iecore.service.UploadFileProgressInfo
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.ArrayList

/**
 * Ignores its input and sends the whole list filled by OldPicPaintUploadConsumer, so that
 * step must run first.
 */
internal class OldPicPaintRequestMapper(private val imageUriList: ArrayList<String>) :
    Function<UploadFileProgressInfo, ObservableSource<out ImageResult>> {
    @Throws(Exception::class)
    override fun apply(it: UploadFileProgressInfo): ObservableSource<out ImageResult> {
        return DewatermarkRepository().oldPicPaint(imageUriList)
    }
}
