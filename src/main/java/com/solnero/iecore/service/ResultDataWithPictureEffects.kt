package com.solnero.iecore.service

//图片效果结果
data class ResultDataWithPictureEffects(
    var image_url: String
) : BaseApiEntity()
