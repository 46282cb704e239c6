package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback

import io.reactivex.functions.Consumer

//PhotoClearErrorConsumer
class PhotoClearErrorConsumer(
    private val callback: RequestCallback
) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // A throwable lacking a message leaves the callback uncalled entirely.
        t?.message?.let { callback.onTaskProcessFailure(it) }
    }
}
