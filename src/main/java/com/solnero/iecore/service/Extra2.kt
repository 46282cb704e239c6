package com.solnero.iecore.service

    /**
     * Both fields have defaults; scale stays 0 unless explicitly set.
     */
    data class Extra2(
        var server_group:String="",
        var scale:Float=0.0f
    )
