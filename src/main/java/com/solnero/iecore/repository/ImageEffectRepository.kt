/*
 * Wraps the image effect endpoints and signs every request with a fresh timestamp. Requests take
 * three shapes. faceMovie and douPai post a JSON entity. imageBody sends multipart with the signed
 * fields. humanAnime and losslessZoom pass the signed map alongside a raw image body.
 */
package com.solnero.iecore.repository

import com.solnero.iecore.entity.DynamicPhotoDataEntity
import com.solnero.iecore.service.AlgoType
import com.solnero.iecore.service.DynamicType
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

class ImageEffectRepository(private val deviceId: String, private val timesDiff: Long, private val productInfo: String) {

    /**
     * These three calls differ only in movie_fn, which is the DynamicType constant's name.
     */
    fun dynamicPhoto(faceImageUrl: String) = faceMovie(faceImageUrl, DynamicType.DynamicPhoto)

    fun ants(faceImageUrl: String) = faceMovie(faceImageUrl, DynamicType.Ants)

    fun onlyYou(faceImageUrl: String) = faceMovie(faceImageUrl, DynamicType.OnlyYou)

    /**
     * douPai sets movie_video rather than movie_fn and goes to faceFusionTaskId.
     */
    fun douPai(faceImageUrl: String, templateVideoUrl: String) =
        apiService.faceFusionTaskId(jsonBody(entity(faceImageUrl).apply { movie_video = templateVideoUrl }))

    /**
     * Ages are joined with commas, so [20, 40] becomes "20,40".
     */
    fun ageChange(image: File, ages: Array<Int>) =
        apiService.ageChange(imageBody(image, mapOf("ages" to ages.joinToString(","))))

    fun genderChange(image: File) = apiService.genderChange(imageBody(image))

    /**
     * The type sent is the AlgoType constant's name.
     */
    fun humanAnime(image: File, algoType: AlgoType) =
        apiService.humanAnime(params().apply { put("type", algoType.name) }, rawImage(image))

    fun losslessZoom(image: File, scale: Int) =
        apiService.losslessZoom(params().apply { put("scale", scale) }, rawImage(image))

    fun photoColoring(image: File) = apiService.photoColoring(imageBody(image))

    fun photoClear(image: File) = apiService.photoClear(imageBody(image))

    fun imageNoiseReduction(image: File) = apiService.imageNoiseReduction(imageBody(image))

    fun overexposureRepair(image: File) = apiService.overexposureRepair(imageBody(image))

    fun pictureDefogging(image: File) = apiService.pictureDefogging(imageBody(image))

    private fun params() = signedParams(deviceId, timesDiff, productInfo)

    private fun faceMovie(faceImageUrl: String, dynamicType: DynamicType) =
        apiService.getImageDynamicTaskIdAtOss(jsonBody(entity(faceImageUrl).apply { movie_fn = dynamicType.name }))

    private fun entity(faceImageUrl: String): DynamicPhotoDataEntity {
        // One params call supplies both timestamp and datasign, so the two always come from the
        // same signing even across a second boundary.
        val p = params()
        return DynamicPhotoDataEntity(deviceId, p["timestamp"] as String, productInfo, faceImageUrl, datasign = p["datasign"] as String)
    }

    /**
     * Map plus gives a new map where fields wins on a repeated key.
     */
    private fun imageBody(image: File, fields: Map<String, Any> = emptyMap()) = fileBody(image, "image/*", params() + fields)

    /**
     * The raw body carries only the file bytes, with no filename and no form part.
     */
    private fun rawImage(image: File) = RequestBody.create(MediaType.get("image/*"), image)
}
