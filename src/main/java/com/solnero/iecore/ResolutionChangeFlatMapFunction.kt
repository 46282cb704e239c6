/*
 * Starts the resolution change request when an upload emits, sending the stored image URL list and
 * scale and ignoring the upload info itself.
 */
package com.solnero.iecore

import com.solnero.iecore.repository.DewatermarkRepository
import com.solnero.iecore.service.ImageResult
import com.solnero.iecore.service.UploadFileProgressInfo

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.util.ArrayList

//ResolutionChangeFlatMapFunction
class ResolutionChangeFlatMapFunction(
    private val imageUriList: ArrayList<String>,
    private val scale: Float
): Function<UploadFileProgressInfo, ObservableSource<out ImageResult>> {
    override fun apply(it: UploadFileProgressInfo): ObservableSource<out ImageResult> {
        // The list is read at call time, so it must already hold the uploaded URLs; a new
        // repository is built on each call.
        return DewatermarkRepository().resolutionChange(imageUriList, scale)
    }
}
