package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback

import io.reactivex.functions.Consumer

//PictureDefoggingErrorConsumer
class PictureDefoggingErrorConsumer(
    private val callback: RequestCallback
) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // Without a message, the callback receives no failure notice at all.
        t?.message?.let { callback.onTaskProcessFailure(it) }
    }
}
