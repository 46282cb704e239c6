package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback

import io.reactivex.functions.Consumer

class CartoonFaceErrorConsumer(private val callback: RequestCallback) : Consumer<Throwable> {
    override fun accept(it: Throwable?) {
        // A null throwable, or one without a message, produces no callback.
        it?.message?.let {
            callback.onTaskProcessFailure(it)
        }
    }

}
