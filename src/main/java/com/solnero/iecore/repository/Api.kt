/*
 * Holds the Retrofit service that every repository shares, plus helpers that build request bodies.
 * signedParams produces the signed device fields; callers send them as JSON through jsonBody or as
 * multipart fields through fileBody.
 */
package com.solnero.iecore.repository

import com.google.gson.Gson
import com.solnero.iecore.const_.Const
import com.solnero.iecore.service.ApiService
import com.solnero.iecore.util.ProjectUtil
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.TreeMap

/**
 * 各仓库共用的接口服务，地址取 Const.url
 */
internal val apiService: ApiService by lazy {
    // The lazy block reads Const.url once, on first use, so later changes are ignored; the
    // trailing slash satisfies Retrofit's base URL rule.
    Retrofit.Builder().baseUrl(Const.url + "/")
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(ApiService::class.java)
}

internal fun jsonBody(body: Any): RequestBody =
    RequestBody.create(MediaType.get("application/json; charset=utf-8"), Gson().toJson(body))

/**
 * 签名参数：timestamp 为本机秒数加上时间差，datasign = MD5(deviceid + timestamp + productinfo)
 */
internal fun signedParams(deviceId: String, timesDiff: Long, productInfo: String): TreeMap<String, Any> {
    // Local seconds plus the time difference; for example, 1000 s with timesDiff 3 gives "1003".
    val timestamp = (System.currentTimeMillis() / 1000 + timesDiff).toString()
    // The signed string joins the three values with no separator, and TreeMap keeps keys sorted,
    // so keys callers add later fall into order too.
    return TreeMap(mapOf("deviceid" to deviceId, "timestamp" to timestamp, "productinfo" to productInfo,
        "datasign" to ProjectUtil.getMD5(deviceId + timestamp + productInfo)))
}

/**
 * 文件放在 "file" 部分，其余字段作表单项
 */
internal fun fileBody(file: File, mediaType: String, fields: Map<String, Any>): MultipartBody {
    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("file", file.name, RequestBody.create(MediaType.get(mediaType), file))
    // Each extra value goes in as its toString text.
    fields.forEach { (k, v) -> builder.addFormDataPart(k, v.toString()) }
    return builder.build()
}
