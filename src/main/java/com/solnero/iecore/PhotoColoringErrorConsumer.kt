package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback

import io.reactivex.functions.Consumer

//PhotoColoringErrorConsumer
class PhotoColoringErrorConsumer(
    private val callback: RequestCallback
) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // Nothing is reported when the throwable has no message.
        t?.message?.let { callback.onTaskProcessFailure(it) }
    }
}
