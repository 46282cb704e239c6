/*
 * Chains the mask upload after the image upload: whatever image upload info arrives is ignored,
 * and the mask upload observable given at construction is returned.
 */
package com.solnero.iecore

import com.solnero.iecore.service.UploadFileProgressInfo

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class DewaterMaskMaskMapper(private val observableMaskImage: Observable<UploadFileProgressInfo>) :
    Function<UploadFileProgressInfo, ObservableSource<out UploadFileProgressInfo>> {

    override fun apply(it: UploadFileProgressInfo): ObservableSource<out UploadFileProgressInfo> {
        return observableMaskImage
    }

}
