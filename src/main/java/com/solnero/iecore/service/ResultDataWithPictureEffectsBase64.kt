package com.solnero.iecore.service

//图片效果结果
data class ResultDataWithPictureEffectsBase64(
    var image: String
) : BaseApiEntity()
