/*
 * Serializable holder for a server id, which is empty until set.
 */
package com.solnero.iecore.service

import java.io.Serializable

data class Extra(
        var server_id: String = ""
) : Serializable
