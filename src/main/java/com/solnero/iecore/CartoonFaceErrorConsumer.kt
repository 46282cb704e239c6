package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback

import io.reactivex.functions.Consumer

class CartoonFaceErrorConsumer(private val callback: RequestCallback) : Consumer<Throwable> {
    override fun accept(it: Throwable?) {
        // A throwable without a message is reported by its class name.
        (it?.message ?: it?.toString())?.let {
            callback.onTaskProcessFailure(it)
        }
    }

}
