/*
 * Names the kinds of animated output a caller can request.
 */
package com.solnero.iecore.service

enum class DynamicType{
    DynamicPhoto,
    Ants,
    OnlyYou
}
