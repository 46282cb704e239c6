package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.service.ResultDataWithPictureEffects2
import io.reactivex.functions.Consumer

class PhotoAnimationFactoryImageNoiseReduction1(private val callback: RequestCallback) :
    Consumer<ResultDataWithPictureEffects2> {
    override fun accept(t: com.solnero.iecore.service.ResultDataWithPictureEffects2?) {
        // The image arrives inline and goes through the Base64 callback; with neither image nor
        // message, nothing is reported.
        if (t?.image != null) {
            callback.onProgress(100)
            callback.onTaskProcessSucceedBase64(t.image)
        } else {
            t?.message?.let {
                callback.onTaskProcessFailure(it)
            }
        }
    }

}
