/*
 * Decides when polling stops: result code 10000 returns true, 100603 throws so the stream errors,
 * and any other code keeps polling.
 */
package com.solnero.iecore

import com.solnero.iecore.service.ResultDataOss

import io.reactivex.functions.Predicate

internal object DouPaiFinishedPredicate : Predicate<ResultDataOss> {

    override fun test(it: ResultDataOss) = when (it.code) {
        100603 -> throw Exception("合成失败")
        else -> it.code == 10000
    }
}
