package com.solnero.iecore

import android.annotation.SuppressLint
import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.repository.GetResultAtOssRepository
import com.solnero.iecore.repository.ImageEffectRepository
import com.solnero.iecore.repository.UploadFileRepository
import com.solnero.iecore.service.AlgoType
import com.solnero.iecore.service.DynamicType
import com.solnero.iecore.service.FileType
import com.solnero.iecore.service.ImageEffectResultDataItem
import com.solnero.iecore.service.TaskIdResult
import com.solnero.iecore.service.UploadFileProgressInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

/**
 * Singleton facade. The repositories are shared by every call, while progress counters and
 * collected URIs are local to each call, so concurrent requests never share progress state. Each
 * effect drops the Disposable returned by subscribe, so a started request cannot be cancelled from
 * here and keeps its callback reachable until it terminates.
 */
object PhotoAnimationFactory {

    private lateinit var uploadFileRepository: UploadFileRepository
    private lateinit var imageEffectRepository: ImageEffectRepository
    private lateinit var getResultAtOssRepository: GetResultAtOssRepository

    /**
     * Must run before any effect method, because the repositories are lateinit and reading one
     * earlier throws UninitializedPropertyAccessException. Calling it again replaces all three
     * repositories, and running pipelines read the new instances at their next step. It also
     * installs a process-wide RxJava error handler that only prints errors that can no longer be
     * delivered, replacing any handler set elsewhere.
     */
    fun init(strDeviceId: String, lTimesDiff: Long, strProductInfo: String) {

        uploadFileRepository = UploadFileRepository(strDeviceId, lTimesDiff, strProductInfo)
        imageEffectRepository = ImageEffectRepository(strDeviceId, lTimesDiff, strProductInfo)
        getResultAtOssRepository = GetResultAtOssRepository(strDeviceId, lTimesDiff, strProductInfo)

        // 设置全局异常处理
        RxJavaPlugins.setErrorHandler { throwable -> throwable.printStackTrace() }
    }

    /**
     * 描述：去水印
     */
    @SuppressLint("CheckResult")
    fun dewaterMask(originalImage: File, maskImage: File, callback: RequestCallback) {
        // Uploads the original, then the mask, submits both URIs, then polls for the result. Each
        // upload adds 15 / 2 = 7 (integer division) and the result adds 70 / 2 = 35. A full run
        // therefore reports 7, 14 and then 49.
        val tasks = ArrayList<Any>()
        var iProcess = 0
        // These calls run before the try, so an uninitialized repository throws straight to the
        // caller instead of reaching onTaskProcessFailure.
        val originalUploadFileObservable =
            uploadFileRepository.uploadFile(originalImage, FileType.Photo)
        val maskUploadFileObservable =
            uploadFileRepository.uploadFile(maskImage, FileType.Photo)
        var submitBack: Any? = null
        try {
            // The try only catches exceptions thrown while the chain is built and subscribed.
            // Errors raised later arrive in the error lambda of subscribe instead.
            originalUploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { uploadFileProgressInfo ->
                    when (uploadFileProgressInfo) {
                        is UploadFileProgressInfo.UploadFileProgressInfoItem -> {
                            // The original URI goes in first. The submit step depends on this
                            // order.
                            tasks += uploadFileProgressInfo.uri
                            iProcess += (15 / 2)
                            callback.onProgress(iProcess)
                        }
                        is UploadFileProgressInfo.UploadFileProgressInfoFailure -> {
                            // A failure item is reported but not filtered out, so the mask upload
                            // below still starts after it.
                            callback.onTaskProcessFailure(uploadFileProgressInfo.message)
                        }
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    // 第二次上传
                    maskUploadFileObservable
                }
                .doOnNext { uploadFileProgressInfo ->
                    when (uploadFileProgressInfo) {
                        is UploadFileProgressInfo.UploadFileProgressInfoItem -> {
                            // No observeOn(mainThread) comes before this step, so onProgress and
                            // the append here run on whichever thread the mask upload emits on,
                            // not the main thread.
                            tasks += uploadFileProgressInfo.uri
                            iProcess += (15 / 2)
                            callback.onProgress(iProcess)
                        }
                        is UploadFileProgressInfo.UploadFileProgressInfoFailure -> {
                            callback.onTaskProcessFailure(uploadFileProgressInfo.message)
                        }
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap { uploadFileProgressInfo ->
                    if (uploadFileProgressInfo is UploadFileProgressInfo.UploadFileProgressInfoItem) {
                        tasks += uploadFileProgressInfo.uri
                    }

                    // Only tasks[0] and tasks[1] are read. They hold the original and mask URIs,
                    // appended in that order by the two doOnNext steps above. If fewer than two
                    // were appended, the lookup throws and the error lambda of subscribe reports
                    // it.
                    imageEffectRepository.dewaterMask(tasks[0] as String, tasks[1] as String)
                }
                .flatMap { taskId ->
                    when (taskId) {
                        is TaskIdResult.TaskIdResultItem -> {
                            submitBack = taskId
                            getResultAtOssRepository.getImageEffectResultAtOss(
                                taskId.id,
                                AlgoType.none,
                                AlgoType.watermark
                            )
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            // A failed submit skips polling and is forwarded unchanged. This is
                            // why the subscriber also matches TaskIdResult.TaskIdResultFailure,
                            // and why the stream carries two unrelated result types.
                            Observable.just(taskId)
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ imageEffectResultDataItem ->
                    when (imageEffectResultDataItem) {
                        is ImageEffectResultDataItem.ImageEffectResultDataItemItem -> {
                            // After two uploads at 7 each, this step brings progress to 7 + 7 + 35
                            // = 49.
                            iProcess += (70 / 2)
                            callback.onProgress(iProcess)

                            // Progress is reported before the data, so a caller sees 49 and then
                            // the result.
                            callback.onTaskProcessCallback(arrayOf(imageEffectResultDataItem.data))
                        }
                        is ImageEffectResultDataItem.ImageEffectResultDataItemFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                    }
                }) { throwable ->
                    val message = throwable.message
                    // A throwable with a null message is dropped, so neither callback method is
                    // called for it.
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：动图
     */
    @SuppressLint("CheckResult")
    fun dynamicPhoto(faceImage: File, dynamicType: DynamicType, callback: RequestCallback) {
        // Uploads one face image, submits the effect chosen by dynamicType, then polls. Progress
        // is 15 / 2 = 7 after the upload and 7 + 35 = 42 on the result.
        var faceImageUrl = ""
        var iProcess = 0
        val uploadFileObservable =
            uploadFileRepository.uploadFile(faceImage, FileType.Photo)
        var submitBack: Any? = null
        try {
            uploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { uploadFileProgressInfo ->
                    when (uploadFileProgressInfo) {
                        is UploadFileProgressInfo.UploadFileProgressInfoItem -> {
                            // The flatMap below reads faceImageUrl after this step has run for the
                            // same item, because doOnNext comes earlier in the chain.
                            faceImageUrl = uploadFileProgressInfo.uri
                            iProcess += (15 / 2)
                            callback.onProgress(iProcess)
                        }
                        is UploadFileProgressInfo.UploadFileProgressInfoFailure -> {
                            // A failure item is reported but not filtered out, so the submit still
                            // runs with faceImageUrl at its initial value.
                            callback.onTaskProcessFailure(uploadFileProgressInfo.message)
                        }
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    getDynamicType(faceImageUrl, dynamicType)
                }
                .flatMap { taskId ->
                    when (taskId) {
                        is TaskIdResult.TaskIdResultItem -> {
                            submitBack = taskId
                            getResultAtOssRepository.getImageEffectResultAtOss(
                                taskId.id,
                                AlgoType.export_video,
                                AlgoType.amaptor
                            )
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            // A failed submit is forwarded without polling and is handled by the
                            // TaskIdResultFailure branch below.
                            Observable.just(taskId)
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ imageEffectResultDataItem ->
                    when (imageEffectResultDataItem) {
                        is ImageEffectResultDataItem.ImageEffectResultDataItemItem -> {
                            iProcess += (70 / 2)
                            callback.onProgress(iProcess)

                            callback.onTaskProcessCallback(arrayOf(imageEffectResultDataItem.data))
                        }
                        is ImageEffectResultDataItem.ImageEffectResultDataItemFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                    }
                }) { throwable ->
                    val message = throwable.message
                    // A throwable with a null message reaches neither callback method.
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：抖派
     */
    @SuppressLint("CheckResult")
    fun douPai(faceImage: File, templateVideoUrl: String, callback: RequestCallback) {
        // Same shape as dynamicPhoto, with templateVideoUrl passed through unchanged. Progress
        // ends at 7 + 35 = 42.
        var faceImageUrl = ""
        var iProcess = 0
        val uploadFileObservable =
            uploadFileRepository.uploadFile(faceImage, FileType.Photo)
        var submitBack: Any? = null
        try {
            uploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { uploadFileProgressInfo ->
                    when (uploadFileProgressInfo) {
                        is UploadFileProgressInfo.UploadFileProgressInfoItem -> {
                            faceImageUrl = uploadFileProgressInfo.uri
                            iProcess += (15 / 2)
                            callback.onProgress(iProcess)
                        }
                        is UploadFileProgressInfo.UploadFileProgressInfoFailure -> {
                            // A failure item is not filtered out, so douPai is still submitted
                            // with faceImageUrl at its initial value.
                            callback.onTaskProcessFailure(uploadFileProgressInfo.message)
                        }
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    imageEffectRepository.douPai(faceImageUrl, templateVideoUrl)
                }
                .flatMap { taskId ->
                    when (taskId) {
                        is TaskIdResult.TaskIdResultItem -> {
                            submitBack = taskId
                            getResultAtOssRepository.getImageEffectResultAtOss(
                                taskId.id,
                                AlgoType.export_video,
                                AlgoType.amaptor
                            )
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            Observable.just(taskId)
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ imageEffectResultDataItem ->
                    when (imageEffectResultDataItem) {
                        is ImageEffectResultDataItem.ImageEffectResultDataItemItem -> {
                            iProcess += (70 / 2)
                            callback.onProgress(iProcess)

                            callback.onTaskProcessCallback(arrayOf(imageEffectResultDataItem.data))
                        }
                        is ImageEffectResultDataItem.ImageEffectResultDataItemFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                    }
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：人像卡通化
     */
    @SuppressLint("CheckResult")
    fun cartoonFace(faceImage: File, callback: RequestCallback) {
        // With a single upload the weights are not halved. Progress is 15 after the upload and 15
        // + 85 = 100 on the result.
        val tasks = ArrayList<Any>()
        var iProcess = 0
        val uploadFileObservable =
            uploadFileRepository.uploadFile(faceImage, FileType.Photo)
        var submitBack: Any? = null
        try {
            uploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { uploadFileProgressInfo ->
                    when (uploadFileProgressInfo) {
                        is UploadFileProgressInfo.UploadFileProgressInfoItem -> {
                            tasks += uploadFileProgressInfo.uri
                            iProcess += (15 / 1)
                            callback.onProgress(iProcess)
                        }
                        is UploadFileProgressInfo.UploadFileProgressInfoFailure -> {
                            // If the upload emits only a failure, tasks stays empty and the
                            // tasks[0] lookup below throws. The error lambda then reports a second
                            // failure.
                            callback.onTaskProcessFailure(uploadFileProgressInfo.message)
                        }
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap { uploadFileProgressInfo ->
                    imageEffectRepository.cartoonFace(
                        tasks[0] as String,
                        AlgoType.animecomic_simple,
                        AlgoType.D4
                    )
                }
                .flatMap { taskId ->
                    when (taskId) {
                        is TaskIdResult.TaskIdResultItem -> {
                            submitBack = taskId
                            getResultAtOssRepository.getImageEffectResultAtOss(
                                taskId.id,
                                AlgoType.DR_savetxt_result,
                                AlgoType.amaptor
                            )
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            Observable.just(taskId)
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ imageEffectResultDataItem ->
                    when (imageEffectResultDataItem) {
                        is ImageEffectResultDataItem.ImageEffectResultDataItemItem -> {
                            // 15 + 85 = 100.
                            iProcess += (85 / 1)
                            callback.onProgress(iProcess)

                            callback.onTaskProcessCallback(arrayOf(imageEffectResultDataItem.data))
                        }
                        is ImageEffectResultDataItem.ImageEffectResultDataItemFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                    }
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：老照片上色
     */
    @SuppressLint("CheckResult")
    fun oldPicPaint(image: File, callback: RequestCallback) {
        // Same shape as cartoonFace, with progress 15 and then 100.
        val tasks = ArrayList<Any>()
        var iProcess = 0
        val uploadFileObservable =
            uploadFileRepository.uploadFile(image, FileType.Photo)
        var submitBack: Any? = null
        try {
            uploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { uploadFileProgressInfo ->
                    when (uploadFileProgressInfo) {
                        is UploadFileProgressInfo.UploadFileProgressInfoItem -> {
                            tasks += uploadFileProgressInfo.uri
                            iProcess += (15 / 1)
                            callback.onProgress(iProcess)
                        }
                        is UploadFileProgressInfo.UploadFileProgressInfoFailure -> {
                            // If the upload emits only a failure, tasks stays empty and the
                            // tasks[0] lookup below throws. The error lambda then reports it
                            // again.
                            callback.onTaskProcessFailure(uploadFileProgressInfo.message)
                        }
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap { uploadFileProgressInfo ->
                    imageEffectRepository.oldPicPaint(
                        tasks[0] as String,
                        AlgoType.colorization,
                        AlgoType.D4
                    )
                }
                .flatMap { taskId ->
                    when (taskId) {
                        is TaskIdResult.TaskIdResultItem -> {
                            submitBack = taskId
                            getResultAtOssRepository.getImageEffectResultAtOss(
                                taskId.id,
                                AlgoType.setImageToCanvas,
                                AlgoType.ossuri
                            )
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            Observable.just(taskId)
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ imageEffectResultDataItem ->
                    when (imageEffectResultDataItem) {
                        is ImageEffectResultDataItem.ImageEffectResultDataItemItem -> {
                            iProcess += (85 / 1)
                            callback.onProgress(iProcess)

                            callback.onTaskProcessCallback(arrayOf(imageEffectResultDataItem.data))
                        }
                        is ImageEffectResultDataItem.ImageEffectResultDataItemFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                    }
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：分辨率调整
     */
    @SuppressLint("CheckResult")
    fun resolutionChange(image: File, scale: Float, callback: RequestCallback) {
        // Same shape as oldPicPaint. scale is forwarded to the repository without a range check
        // here, and progress ends at 15 + 85 = 100.
        val tasks = ArrayList<Any>()
        var iProcess = 0
        val uploadFileObservable =
            uploadFileRepository.uploadFile(image, FileType.Photo)
        var submitBack: Any? = null
        try {
            uploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { uploadFileProgressInfo ->
                    when (uploadFileProgressInfo) {
                        is UploadFileProgressInfo.UploadFileProgressInfoItem -> {
                            tasks += uploadFileProgressInfo.uri
                            iProcess += (15 / 1)
                            callback.onProgress(iProcess)
                        }
                        is UploadFileProgressInfo.UploadFileProgressInfoFailure -> {
                            // If the upload emits only a failure, tasks stays empty and the
                            // tasks[0] lookup below throws. The error lambda then reports it
                            // again.
                            callback.onTaskProcessFailure(uploadFileProgressInfo.message)
                        }
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap { uploadFileProgressInfo ->
                    imageEffectRepository.resolutionChange(
                        tasks[0] as String,
                        scale
                    )
                }
                .flatMap { taskId ->
                    when (taskId) {
                        is TaskIdResult.TaskIdResultItem -> {
                            submitBack = taskId
                            getResultAtOssRepository.getImageEffectResultAtOss(
                                taskId.id,
                                AlgoType.setImageToCanvas,
                                AlgoType.ossuri
                            )
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            Observable.just(taskId)
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ imageEffectResultDataItem ->
                    when (imageEffectResultDataItem) {
                        is ImageEffectResultDataItem.ImageEffectResultDataItemItem -> {
                            iProcess += (85 / 1)
                            callback.onProgress(iProcess)

                            callback.onTaskProcessCallback(arrayOf(imageEffectResultDataItem.data))
                        }
                        is ImageEffectResultDataItem.ImageEffectResultDataItemFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                        is TaskIdResult.TaskIdResultFailure -> {
                            callback.onTaskProcessFailure(imageEffectResultDataItem.message)
                        }
                    }
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：年龄算法
     */
    @SuppressLint("CheckResult")
    @Suppress("UNCHECKED_CAST")
    fun ageChange(image: File, ages: Array<Int>, callback: RequestCallback) {
        // This is a single request with no upload or polling step. onProgress(50) fires
        // synchronously on the caller's thread before anything is sent, and no further progress is
        // reported. The HashMap cast is unchecked: generics are erased, so only the map type is
        // verified and a wrong element type surfaces in the caller. A ClassCastException thrown in
        // the success lambda is routed by RxJava to the error lambda and reported as a failure.
        callback.onProgress(50)
        // The observable is created outside the try, so an exception from the repository call
        // reaches the caller directly.
        val ageChangeObservable = imageEffectRepository.ageChange(image, ages)
        try {
            ageChangeObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resultDataWithPictureEffects ->
                    val data =
                        resultDataWithPictureEffects.data.data as HashMap<String, String>
                    callback.onTaskProcessCallback(arrayOf(data))
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：性别算法
     */
    @SuppressLint("CheckResult")
    @Suppress("UNCHECKED_CAST")
    fun genderChange(image: File, callback: RequestCallback) {
        // Same flow as ageChange: progress 50 is sent synchronously before the request, and the
        // map cast checks only the HashMap type.
        callback.onProgress(50)
        val ageChangeObservable = imageEffectRepository.genderChange(image)

        try {
            ageChangeObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resultDataWithPictureEffects ->
                    val data =
                        resultDataWithPictureEffects.data.data as HashMap<String, String>
                    callback.onTaskProcessCallback(arrayOf(data))
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：图片上色
     */
    @SuppressLint("CheckResult")
    @Suppress("UNCHECKED_CAST")
    fun photoColoring(image: File, callback: RequestCallback) {
        // imageData must be a String. A null or any other type throws inside the success lambda
        // and is reported through the error lambda.
        callback.onProgress(50)
        val imageTasksObservable = imageEffectRepository.photoColoring(image)
        try {
            imageTasksObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resultDataWithPictureEffects ->
                    val data =
                        resultDataWithPictureEffects.data.data.imageData as String
                    callback.onTaskProcessCallback(arrayOf(data))
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：图片清晰化
     */
    @SuppressLint("CheckResult")
    @Suppress("UNCHECKED_CAST")
    fun photoClear(image: File, callback: RequestCallback) {
        // Same flow as photoColoring: progress 50 first, then imageData cast to String.
        callback.onProgress(50)
        val imageTasksObservable = imageEffectRepository.photoClear(image)
        try {
            imageTasksObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resultDataWithPictureEffects ->
                    val data =
                        resultDataWithPictureEffects.data.data.imageData as String
                    callback.onTaskProcessCallback(arrayOf(data))
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：无损放大
     */
    @SuppressLint("CheckResult")
    @Suppress("UNCHECKED_CAST")
    fun losslessZoom(image: File, scale: Int, callback: RequestCallback) {
        // scale is forwarded without a range check. Progress 50 is the only progress report, and
        // the map cast checks only the HashMap type.
        callback.onProgress(50)
        val lossLessZoomObservable = imageEffectRepository.losslessZoom(image, scale)
        try {
            lossLessZoomObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resultDataWithPictureEffects ->
                    val data =
                        resultDataWithPictureEffects.data.data as HashMap<String, String>
                    callback.onTaskProcessCallback(arrayOf(data))
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：头像动漫卡通化
     */
    @SuppressLint("CheckResult")
    @Suppress("UNCHECKED_CAST")
    fun humanAnime(image: File, algoType: AlgoType, callback: RequestCallback) {
        // algoType is passed through unchanged to the repository. The map cast checks only the
        // HashMap type.
        callback.onProgress(50)
        val humanAnimeObservable = imageEffectRepository.humanAnime(image, algoType)
        try {
            humanAnimeObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resultDataWithPictureEffects ->
                    val data =
                        resultDataWithPictureEffects.data.data as HashMap<String, String>
                    callback.onTaskProcessCallback(arrayOf(data))
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：图片降噪
     */
    @SuppressLint("CheckResult")
    @Suppress("UNCHECKED_CAST")
    fun imageNoiseReduction(image: File, callback: RequestCallback) {
        // Same flow as photoColoring: progress 50 first, then imageData cast to String.
        callback.onProgress(50)
        val imageTasksObservable = imageEffectRepository.imageNoiseReduction(image)
        try {
            imageTasksObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resultDataWithPictureEffects ->
                    val data =
                        resultDataWithPictureEffects.data.data.imageData as String
                    callback.onTaskProcessCallback(arrayOf(data))
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：过曝修复
     */
    @SuppressLint("CheckResult")
    @Suppress("UNCHECKED_CAST")
    fun overexposureRepair(image: File, callback: RequestCallback) {
        // Same flow as photoColoring: progress 50 first, then imageData cast to String.
        callback.onProgress(50)
        val imageTasksObservable = imageEffectRepository.overexposureRepair(image)
        try {
            imageTasksObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resultDataWithPictureEffects ->
                    val data =
                        resultDataWithPictureEffects.data.data.imageData as String
                    callback.onTaskProcessCallback(arrayOf(data))
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * 描述：图片去雾
     */
    @SuppressLint("CheckResult")
    @Suppress("UNCHECKED_CAST")
    fun pictureDefogging(image: File, callback: RequestCallback) {
        // Same flow as photoColoring: progress 50 first, then imageData cast to String.
        callback.onProgress(50)
        val rxDefoggingObservable = imageEffectRepository.pictureDefogging(image)
        try {
            rxDefoggingObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resultDataWithPictureEffects ->
                    val data =
                        resultDataWithPictureEffects.data.data.imageData as String
                    callback.onTaskProcessCallback(arrayOf(data))
                }) { throwable ->
                    val message = throwable.message
                    if (null != message) {
                        callback.onTaskProcessFailure(message)
                    }
                }
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * A when used as an expression must be exhaustive, so adding a DynamicType constant fails to
     * compile here until it gets a branch.
     */
    private fun getDynamicType(faceImageUrl: String, dynamicType: DynamicType): Observable<TaskIdResult> =
        when (dynamicType) {
            DynamicType.DynamicPhoto -> {
                imageEffectRepository.dynamicPhoto(faceImageUrl)
            }
            DynamicType.Ants -> {
                imageEffectRepository.ants(faceImageUrl)
            }
            DynamicType.OnlyYou -> {
                imageEffectRepository.onlyYou(faceImageUrl)
            }
        }

}
