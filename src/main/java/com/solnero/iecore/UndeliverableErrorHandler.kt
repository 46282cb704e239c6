/*
 * Handles errors that RxJava could not deliver. It logs each error, passes an
 * UndeliverableException's cause to the current thread's handler, and drops I/O and interruption
 * errors. It forwards NullPointer, IllegalArgument and IllegalState exceptions to that handler,
 * and only logs every other type.
 */
package com.solnero.iecore

import android.util.Log
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import java.io.IOException
import java.net.SocketException

object UndeliverableErrorHandler : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
        Log.w("Undeliverable exception", e)
        if (e is UndeliverableException) {
            e.cause?.let {
                // If the thread has no handler, the cause is only logged.
                Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(
                    Thread.currentThread(), it
                )
                return
            }
        }
        if (e is IOException || e is SocketException) {
            // network errors are ignored
            return
        }
        if (e is InterruptedException) {
            // interrupted blocking code is ignored
            return
        }
        // These are forwarded rather than swallowed, so a thread handler that crashes the app
        // still does so.
        if (e is NullPointerException || e is IllegalArgumentException) {
            // passed on to the thread's handler
            Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), e)
            return
        }
        if (e is IllegalStateException) {
            // passed on to the thread's handler
            Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), e)
            return
        }
    }
}
