package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback

import io.reactivex.functions.Consumer

//ResolutionChangeErrorConsumer
class ResolutionChangeErrorConsumer(
    private val callback: RequestCallback
) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // A throwable with a null message reaches no failure callback.
        t?.message?.let { callback.onTaskProcessFailure(it) }
    }
}
