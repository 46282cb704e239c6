package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback

import io.reactivex.functions.Consumer

class AgeChangeErrorConsumer(private val callback: RequestCallback) : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        // A null throwable, or one without a message, produces no callback.
        t?.message?.let {
            callback.onTaskProcessFailure(it)
        }
    }
}
