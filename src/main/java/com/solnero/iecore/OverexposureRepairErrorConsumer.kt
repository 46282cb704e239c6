package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback

import io.reactivex.functions.Consumer

//OverexposureRepairErrorConsumer
class OverexposureRepairErrorConsumer(
    private val callback: RequestCallback
) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // Errors without a message produce no failure callback at all.
        t?.message?.let { callback.onTaskProcessFailure(it) }
    }
}
