/*
 * Each method puts the uploaded file addresses into a task entity, serializes it to JSON and posts
 * it to imageTaskId. The returned Observable carries the task result that later polling looks up
 * by taskId. Retrofit observables send nothing until subscribed.
 */
package com.solnero.iecore.repository

import com.solnero.iecore.entity.CartoonFaceDataEntity
import com.solnero.iecore.entity.DewaterMaskDataEntity
import com.solnero.iecore.entity.ResolutionDataEntity
import com.solnero.iecore.service.Extra
import com.solnero.iecore.service.ResolutionExtra
import com.solnero.iecore.service.ImageResult
import io.reactivex.Observable

/**
 * receiveCmd 任务：pics 为已上传文件的地址，去水印时依次为原图与遮罩
 */
class DewatermarkRepository {

    fun dewaterMark(pics: ArrayList<String>): Observable<ImageResult> =
        apiService.imageTaskId(jsonBody(DewaterMaskDataEntity(pics = pics)))

    /**
     * cartoonFace and oldPicPaint use the same entity and differ only in the Extra name.
     */
    fun cartoonFace(pics: ArrayList<String>): Observable<ImageResult> =
        apiService.imageTaskId(jsonBody(CartoonFaceDataEntity(extra = Extra("animecomic_simple"), pics = pics)))

    fun oldPicPaint(pics: ArrayList<String>): Observable<ImageResult> =
        apiService.imageTaskId(jsonBody(CartoonFaceDataEntity(extra = Extra("colorization"), pics = pics)))

    /**
     * scale goes into ResolutionExtra, where it would otherwise stay 0.
     */
    fun resolutionChange(pics: ArrayList<String>, scale: Float): Observable<ImageResult> =
        apiService.imageTaskId(jsonBody(ResolutionDataEntity(extra = ResolutionExtra(scale = scale), pics = pics)))
}
