/*
 * Names the picture effects that can be applied to one image.
 */
package com.solnero.iecore.service

enum class EffectType{
    CARTOON,
    YOUNG,
    AGED,
    GENDER,
    PHOTOCLEAR,
    PHOTOCOLORING,
    NOISEREDUCTION,
    OVEREXPOSUREREPAIR,
    PICTUREDEFOGGING
}
