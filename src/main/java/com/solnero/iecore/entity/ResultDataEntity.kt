package com.solnero.iecore.entity

import com.solnero.iecore.service.BaseApiEntity
import com.solnero.iecore.service.ResultData

/**
 * receiveCmd 任务结果查询的返回
 */
data class ResultDataEntity(var data: ResultData) : BaseApiEntity()
