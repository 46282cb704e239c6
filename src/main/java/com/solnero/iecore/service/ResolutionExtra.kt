/*
 * Serializable server group and scale factor, which default to empty and zero.
 */
package com.solnero.iecore.service

import java.io.Serializable

    data class ResolutionExtra(
        var server_group:String="",
        var scale:Float=0.0f
    ) : Serializable
