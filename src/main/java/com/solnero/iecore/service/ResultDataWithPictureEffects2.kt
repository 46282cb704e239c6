package com.solnero.iecore.service

//图片效果结果
data class ResultDataWithPictureEffects2(
    var image: String
) : BaseApiEntity()
