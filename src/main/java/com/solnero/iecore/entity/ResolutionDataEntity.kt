package com.solnero.iecore.entity

import com.solnero.iecore.service.Extra2
import java.io.Serializable

data class ResolutionDataEntity @JvmOverloads constructor(
    var guid: String = "", var callback: String = "", var extra: Extra2, var pics: ArrayList<String>
) : Serializable
