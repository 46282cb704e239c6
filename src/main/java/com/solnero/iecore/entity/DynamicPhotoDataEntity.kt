package com.solnero.iecore.entity

import java.io.Serializable

data class DynamicPhotoDataEntity @JvmOverloads constructor(
    var deviceid: String = "",
    var timestamp: String = "",
    var productinfo: String = "",
    var image_url: String = "",
    var movie_image: String = "",
    var movie_video: String = "",
    var movie_audio: String = "",
    var movie_fn: String = "",
    var datasign: String = ""
) : Serializable
