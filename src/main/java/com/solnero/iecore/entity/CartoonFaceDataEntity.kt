package com.solnero.iecore.entity

import com.solnero.iecore.service.Extra
import java.io.Serializable

/**
 * Serializable payload; guid and callback default to empty strings, while extra and pics must be
 * given.
 */
data class CartoonFaceDataEntity @JvmOverloads constructor(
    var guid: String = "", var callback: String = "", var extra: Extra, var pics: ArrayList<String>
) : Serializable
