/*
 * Fetches a receiveCmd result by posting just {"taskId": id} as JSON, with no signed fields.
 */
package com.solnero.iecore.repository

import com.solnero.iecore.entity.ResultDataEntity
import io.reactivex.Observable

class GetResultRepository {

    /**
     * 查询 receiveCmd 任务结果
     */
    fun getResult(taskId: String): Observable<ResultDataEntity> = apiService.imageResult(jsonBody(mapOf("taskId" to taskId)))
}
