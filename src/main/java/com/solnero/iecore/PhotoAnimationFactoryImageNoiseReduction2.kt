package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import io.reactivex.functions.Consumer

class PhotoAnimationFactoryImageNoiseReduction2(private val callback: RequestCallback) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {

        // An error with a null message produces no failure callback.
        t?.message?.let {
            callback.onTaskProcessFailure(it)
        }
    }

}
