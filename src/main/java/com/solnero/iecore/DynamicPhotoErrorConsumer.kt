package com.solnero.iecore

import com.solnero.iecore.callback.RequestCallback
import io.reactivex.functions.Consumer

class DynamicPhotoErrorConsumer(private val callback: RequestCallback) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {

        // A throwable without a message is reported by its class name.
        (t?.message ?: t?.toString())?.let {
            callback.onTaskProcessFailure(it)
        }
    }

}
