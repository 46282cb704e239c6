package com.solnero.iecore.entity

import java.io.Serializable

/**
 * Serializable payload; guid and callback default to empty strings, while pics must be given.
 */
data class DewaterMaskDataEntity @JvmOverloads constructor(
    var guid: String = "", var callback: String = "", var pics: ArrayList<String>
) : Serializable
