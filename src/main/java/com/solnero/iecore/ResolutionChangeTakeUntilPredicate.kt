/*
 * Decides when polling stops: status 2 ends it, status -1 or code -1 fails it.
 */
package com.solnero.iecore

import com.solnero.iecore.entity.ResultDataEntity

import io.reactivex.functions.Predicate

//ResolutionChangeTakeUntilPredicate
object ResolutionChangeTakeUntilPredicate : Predicate<ResultDataEntity> {
    override fun test(it: ResultDataEntity): Boolean {
        if (it.data.status == -1 || it.code == -1) {
            // Throwing inside the takeUntil predicate ends the stream with this exception as its
            // error.
            throw Exception("处理失败")
        }
        return it.data.status == 2 //success, fail(status -1), wait(else)
    }
}
