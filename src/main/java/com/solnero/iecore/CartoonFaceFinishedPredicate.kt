/*
 * Decides when cartoon-face polling stops: status 2 returns true, -1 throws so the stream errors,
 * and any other status keeps polling.
 */
package com.solnero.iecore

import com.solnero.iecore.entity.ResultDataEntity

import io.reactivex.functions.Predicate

internal object CartoonFaceFinishedPredicate : Predicate<ResultDataEntity> {

    override fun test(it: ResultDataEntity) = when (it.data.status) {
        -1 -> throw Exception("合成失败")
        else -> it.data.status == 2
    }
}
