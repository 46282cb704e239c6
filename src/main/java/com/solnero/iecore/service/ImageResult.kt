/*
 * Reply to the receiveCmd task calls, wrapping the TaskResult payload.
 */
package com.solnero.iecore.service

data class ImageResult(var data: TaskResult) : BaseApiEntity()
