package com.solnero.iecore.entity

import com.solnero.iecore.service.ResolutionExtra
import java.io.Serializable

/**
 * Serializable payload carrying a ResolutionExtra; guid and callback default to empty, while extra
 * and pics are required.
 */
data class ResolutionDataEntity @JvmOverloads constructor(
    var guid: String = "", var callback: String = "", var extra: ResolutionExtra, var pics: ArrayList<String>
) : Serializable
