/*
 * Submits the cartoon-face request once an upload has been emitted. It ignores the upload info
 * passed in and sends the URL list filled by CartoonFaceUploadConsumer, so that list must already
 * hold the URLs.
 */
package com.solnero.iecore

import com.solnero.iecore.repository.DewatermarkRepository
import com.solnero.iecore.service.ImageResult
import com.solnero.iecore.service.UploadFileProgressInfo

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class CartoonFaceUploadMapper(private val imageUriList: ArrayList<String>) :
    Function<UploadFileProgressInfo, ObservableSource<out ImageResult>> {

    override fun apply(it: UploadFileProgressInfo): ObservableSource<out ImageResult> {
        val dewatermarkRepository = DewatermarkRepository()
        return dewatermarkRepository.cartoonFace(imageUriList)
    }
}
