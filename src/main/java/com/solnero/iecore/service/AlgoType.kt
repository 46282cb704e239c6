/*
 * Lists the algorithm styles a caller can pick from.
 */
package com.solnero.iecore.service

enum class AlgoType{
    ANIME,
    THREE_3D,
    HAND_DRAWN,
    SKETCH,
    ART_STYLE
}
