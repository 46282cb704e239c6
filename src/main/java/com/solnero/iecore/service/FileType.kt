/*
 * Names the media kinds handled: photo, MP3 audio and MP4 video.
 */
package com.solnero.iecore.service

enum class FileType {

    Photo,
    MP3,
    MP4
}
