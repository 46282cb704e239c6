package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback

import io.reactivex.functions.Consumer

//OldPicPaintErrorConsumer
class OldPicPaintErrorConsumer(
    private val callback: RequestCallback
) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // A throwable without a message triggers no callback at all.
        t?.message?.let { callback.onTaskProcessFailure(it) }
    }
}
