/*
 * Declares the Retrofit HTTP calls behind the image effects. Each call returns an RxJava
 * Observable that parses the JSON reply into one of this package's result types. Three calls share
 * one command path, so the request body alone decides what the server does. The other calls either
 * return a task id for later result lookups, or return the finished image as a URL or a Base64
 * string.
 */
package com.solnero.iecore.service

import com.solnero.iecore.entity.ResultDataEntity
import io.reactivex.Observable
import java.util.TreeMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {

    /**
     * The path starts with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path the base URL carries.
     */
    @POST("/filemanage2/public/filemanage/task/receiveCmd")
    fun imageTaskId(@Body body: RequestBody): Observable<ImageResult>

    /**
     * Same path and reply type as imageTaskId, so the two calls differ only in name and in the
     * body the caller builds.
     */
    @POST("/filemanage2/public/filemanage/task/receiveCmd")
    fun imageDynamicTaskId(@Body body: RequestBody): Observable<ImageResult>

    /**
     * Same path again, but the reply is parsed as ResultDataEntity instead of ImageResult.
     */
    @POST("/filemanage2/public/filemanage/task/receiveCmd")
    fun imageResult(@Body body: RequestBody): Observable<ResultDataEntity>

    @POST
    fun uploadImageFix(@Url url: String, @Body file: MultipartBody): Observable<FileUploadResp>

    @POST("/api/v4/sub/ae-task/merge-face")
    fun faceFusionTaskId(@Body body: RequestBody): Observable<TaskIdResult>

    @POST("/api/v4/sub/ae-task/face-movie")
    fun getImageDynamicTaskIdAtOss(@Body body: RequestBody): Observable<TaskIdResult>

    /**
     * Returns the video and cover URLs for the task named in the body, as ResultDataOss.
     */
    @POST("/api/v4/sub/ae-task/result")
    fun getImageResult(@Body body: RequestBody): Observable<ResultDataOss>

    /**
     * A TreeMap keeps the query keys sorted, so the parameters are sent in key order, and each
     * value is written in its string form.
     */
    @POST("/api/v4/sub/upload/image/human-anime")
    fun humanAnime(@QueryMap map: TreeMap<String, Any>, @Body body: RequestBody): Observable<ResultDataWithPictureEffects>

    //老变年接口调用
    @POST("/api/v4/sub/upload/image/change-age")
    fun ageChange(@Body file: MultipartBody): Observable<ResultDataWithPictureEffects>

    //男变女接口调用
    @POST("/api/v4/sub/upload/image/swap-gender")
    fun genderChange(@Body file: MultipartBody): Observable<ResultDataWithPictureEffects>

    //图片去噪接口调用
    @POST("/api/v4/sub/image/enhance/definition")
    fun imageNoiseReduction(@Body file: MultipartBody): Observable<ResultDataWithPictureEffectsBase64>

    //图片曝光修复接口调用
    @POST("/api/v4/sub/image/enhance/contrast")
    fun overexposureRepair(@Body file: MultipartBody): Observable<ResultDataWithPictureEffectsBase64>

    //图片除雾接口调用
    @POST("/api/v4/sub/image/enhance/dehaze")
    fun pictureDefogging(@Body file: MultipartBody): Observable<ResultDataWithPictureEffectsBase64>

    //照片修复接口调用
    @POST("/api/v4/sub/upload/image/photo-repair")
    fun photoColoring(@Body body: RequestBody): Observable<ResultDataWithPictureEffectsBase64>

    //照片清晰度修复接口调用
    @POST("/api/v4/sub/upload/image/photo-colour-repair")
    fun photoClear(@Body body: RequestBody): Observable<ResultDataWithPictureEffectsBase64>

    //无损放大接口
    @POST("/api/v4/sub/upload/image/magnify")
    fun losslessZoom(@QueryMap map: TreeMap<String, Any>, @Body body: RequestBody): Observable<ResultDataWithPictureEffects>

}
