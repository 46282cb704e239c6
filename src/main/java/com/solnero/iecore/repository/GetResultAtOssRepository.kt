/*
 * Fetches a task result by task_id. Each call signs afresh, and task_id is added after the
 * datasign is computed, so it is not part of the signature.
 */
package com.solnero.iecore.repository

import com.solnero.iecore.service.ResultDataOss
import io.reactivex.Observable

class GetResultAtOssRepository(private val deviceId: String, private val timesDiff: Long, private val productInfo: String) {

    /**
     * 查询动图/抖派任务结果
     */
    fun getResult(taskID: String): Observable<ResultDataOss> =
        apiService.getImageResult(jsonBody(signedParams(deviceId, timesDiff, productInfo).apply { put("task_id", taskID) }))
}
