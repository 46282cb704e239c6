/*
 * Starts remote image effects and reports progress, a result or a failure to a RequestCallback.
 * Some effects upload the file, submit a task with the uploaded URL and poll until it finishes,
 * while the others send the image in one request to imageEffectRepository. Each call builds its
 * own RxJava chain out of small stage objects. The stages share per-call state, a URL holder or
 * list plus a Ref.IntRef progress counter. Network work runs on the io scheduler, and the stages
 * that touch the callback run on the Android main thread. init must run before any effect, since
 * every effect reads a lateinit repository.
 */
package com.solnero.iecore

import android.annotation.SuppressLint
import com.solnero.iecore.callback.RequestCallback
import com.solnero.iecore.repository.GetResultAtOssRepository
import com.solnero.iecore.repository.ImageEffectRepository
import com.solnero.iecore.repository.UploadFileRepository
import com.solnero.iecore.service.AlgoType
import com.solnero.iecore.service.DynamicType
import com.solnero.iecore.service.FileType
import com.solnero.iecore.service.TaskIdResult

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import kotlin.jvm.internal.Ref

/**
 * A singleton, so the repositories set by init are shared by every call. Each effect method
 * creates fresh state holders, so concurrent calls do not share progress counters or URLs.
 */
object PhotoAnimationFactory {

    /**
     * Read outside each try block. An effect started before init therefore throws
     * UninitializedPropertyAccessException straight to the caller instead of reaching
     * onTaskProcessFailure.
     */
    private lateinit var uploadFileRepository: UploadFileRepository
    /**
     * Internal rather than private, so code elsewhere in the same module can reach it;
     * getDynamicType below reads it too.
     */
    internal lateinit var imageEffectRepository: ImageEffectRepository
    internal lateinit var getResultAtOssRepository: GetResultAtOssRepository

    /**
     * All three repositories get the same device id, time offset and product info. Calling this
     * again replaces them for later calls and installs the handler again. The handler is
     * process-wide: RxJava errors that no subscriber can receive any more are printed here instead
     * of going to the thread's uncaught exception handler.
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
        // Uploads the original, then the mask, submits both URLs, then polls for the result.
        // Progress is 30 and 60 after the uploads, +5 per unfinished poll up to 90, and 100 with
        // the result.
        val imageUriList = ArrayList<String>()
        // A Kotlin boxed int starting at 0. It is handed to several stages so that each reads and
        // raises the same value across the thread hops.
        val progress = Ref.IntRef()
        val originalUploadFileObservable =
            uploadFileRepository.uploadFile(originalImage, FileType.Photo)
        // Built now but only subscribed inside the flatMap, once per item the original upload
        // emits. The mask upload is therefore subscribed only after the original's URL has been
        // recorded, not in parallel with it.
        val maskUploadFileObservable =
            uploadFileRepository.uploadFile(maskImage, FileType.Photo)
        try {
            // The try only catches exceptions thrown while the chain is built and subscribed.
            // Errors raised later arrive in the error consumer of subscribe instead.
            originalUploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // The original URL goes in first. The submit step depends on this order.
                .doOnNext(DewaterMaskImageUploadConsumer(imageUriList, progress, callback))
                .observeOn(Schedulers.io())
                .flatMap(DewaterMaskMaskMapper(maskUploadFileObservable))
                .doOnNext(DewaterMaskMaskUploadConsumer(imageUriList, progress, callback))
                .flatMap(DewaterMaskRequestMapper(imageUriList))
                .flatMap(DewaterMaskTaskPoller(Ref.ObjectRef()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DewaterMaskResultConsumer(callback, progress), DewaterMaskErrorConsumer(callback))
        } catch (e: Exception) {
            // A caught exception whose message is null is dropped here, and the callback then
            // receives neither a result nor onTaskProcessFailure.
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
        // is 10 after the upload, 20 once the task is created, +5 per unfinished poll up to 90,
        // and 100 with the result.
        val faceImageUrl = Ref.ObjectRef<String>()
        // Holds null until a stage stores the uploaded URL. DynamicPhotoUploadConsumer is given
        // this holder before DynamicPhotoRequestMapper in the chain, so the mapper reads a value
        // set for this upload.
        val progress = Ref.IntRef()
        val uploadFileObservable =
            uploadFileRepository.uploadFile(faceImage, FileType.Photo)
        try {
            // The order of the scheduler hops matters. subscribeOn puts the upload on io, and the
            // first observeOn runs the upload consumer on the main thread. The second observeOn
            // returns to io for the task request and polling, and the last one delivers the result
            // or error on the main thread. Unlike the other pollers, DynamicPhotoTaskPoller also
            // receives progress and callback.
            uploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(DynamicPhotoUploadConsumer(faceImageUrl, progress, callback))
                .observeOn(Schedulers.io())
                .flatMap(DynamicPhotoRequestMapper(faceImageUrl, dynamicType))
                .flatMap(DynamicPhotoTaskPoller(Ref.ObjectRef(), progress, callback))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DynamicPhotoResultConsumer(callback, progress), DynamicPhotoErrorConsumer(callback))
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
        // is 20 after the upload, +5 per unfinished poll up to 90, and 100 with the result.
        val faceImageUrl = Ref.ObjectRef<String>()
        // A separate counter for each call. The holder passed to DouPaiTaskPoller is also created
        // anew per call, so two douPai calls never share polling state.
        val progress = Ref.IntRef()
        val uploadFileObservable =
            uploadFileRepository.uploadFile(faceImage, FileType.Photo)
        try {
            // Only the face image goes through uploadFileRepository. templateVideoUrl is not
            // uploaded and is handed to DouPaiRequestMapper as given.
            uploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(DouPaiUploadConsumer(faceImageUrl, progress, callback))
                .observeOn(Schedulers.io())
                .flatMap(DouPaiRequestMapper(faceImageUrl, templateVideoUrl))
                .flatMap(DouPaiTaskPoller(Ref.ObjectRef()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DouPaiResultConsumer(callback, progress), DouPaiErrorConsumer(callback))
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
        // Progress is 35 after the upload, +5 per unfinished poll up to 90, and 100 with the
        // result.
        val imageUriList = ArrayList<String>()
        // The list receives the uploaded URL in CartoonFaceUploadConsumer before
        // CartoonFaceUploadMapper, the next stage, reads it. Because the list is local, nothing
        // from an earlier call is carried over.
        val progress = Ref.IntRef()
        val uploadFileObservable =
            uploadFileRepository.uploadFile(faceImage, FileType.Photo)
        try {
            uploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(CartoonFaceUploadConsumer(imageUriList, progress, callback))
                .observeOn(Schedulers.io())
                .flatMap(CartoonFaceUploadMapper(imageUriList))
                .flatMap(CartoonFaceTaskPoller(Ref.ObjectRef()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CartoonFaceResultConsumer(callback, progress), CartoonFaceErrorConsumer(callback))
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
        // Same shape as cartoonFace, with progress 35, then up to 90, then 100.
        val imageUriList = ArrayList<String>()
        // Follows the same list-based pattern as cartoonFace, with its own list, counter and poll
        // holder per call.
        val progress = Ref.IntRef()
        val uploadFileObservable =
            uploadFileRepository.uploadFile(image, FileType.Photo)
        try {
            uploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(OldPicPaintUploadConsumer(imageUriList, progress, callback))
                .observeOn(Schedulers.io())
                .flatMap(OldPicPaintRequestMapper(imageUriList))
                .flatMap(OldPicPaintTaskPoller(Ref.ObjectRef()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OldPicPaintResultConsumer(callback, progress), OldPicPaintErrorConsumer(callback))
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
        // here, and progress ends at 100.
        val imageUriList = ArrayList<String>()
        val progress = Ref.IntRef()
        val uploadFileObservable =
            uploadFileRepository.uploadFile(image, FileType.Photo)
        try {
            // ResolutionChangePollFunction gets a fresh Ref.ObjectRef per call, the same per-call
            // isolation the other pollers have.
            uploadFileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(ResolutionChangeUploadConsumer(imageUriList, progress, callback))
                .observeOn(Schedulers.io())
                .flatMap(ResolutionChangeFlatMapFunction(imageUriList, scale))
                .flatMap(ResolutionChangePollFunction(Ref.ObjectRef()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResolutionChangeResultConsumer(callback, progress), ResolutionChangeErrorConsumer(callback))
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
    fun ageChange(image: File, ages: Array<Int>, callback: RequestCallback) {
        // This is a single request with no upload or polling step. onProgress(50) fires
        // synchronously on the caller's thread before anything is sent, and 100 comes with the
        // result.
        callback.onProgress(50)
        // The observable is requested outside the try. An exception while building it, including
        // an uninitialized repository, reaches the caller after onProgress(50) has already fired.
        val ageChangeObservable = imageEffectRepository.ageChange(image, ages)
        try {
            ageChangeObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AgeChangeResultConsumer(callback), AgeChangeErrorConsumer(callback))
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
    fun genderChange(image: File, callback: RequestCallback) {
        // Same flow as ageChange: progress 50 is sent synchronously before the request.
        callback.onProgress(50)
        val genderChangeObservable = imageEffectRepository.genderChange(image)

        try {
            // The Disposable returned by subscribe is discarded, so nothing in this object can
            // cancel the request once it has been subscribed.
            genderChangeObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GenderChangeResultConsumer(callback), GenderChangeErrorConsumer(callback))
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
    fun photoColoring(image: File, callback: RequestCallback) {
        // Same flow as ageChange; the image comes back as base64 data.
        callback.onProgress(50)
        val imageTasksObservable = imageEffectRepository.photoColoring(image)
        try {
            imageTasksObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PhotoColoringConsumer(callback), PhotoColoringErrorConsumer(callback))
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
    fun photoClear(image: File, callback: RequestCallback) {
        // Same flow as ageChange; the image comes back as base64 data.
        callback.onProgress(50)
        val imageTasksObservable = imageEffectRepository.photoClear(image)
        try {
            imageTasksObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PhotoClearConsumer(callback), PhotoClearErrorConsumer(callback))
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
    fun losslessZoom(image: File, scale: Int, callback: RequestCallback) {
        // scale is forwarded without a range check. The result comes back as an image URL.
        callback.onProgress(50)
        // scale is an Int here, while resolutionChange takes a Float, so fractional factors cannot
        // be passed to this effect.
        val lossLessZoomObservable = imageEffectRepository.losslessZoom(image, scale)
        try {
            lossLessZoomObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LosslessZoomResultConsumer(callback), LosslessZoomErrorConsumer(callback))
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
    fun humanAnime(image: File, algoType: AlgoType, callback: RequestCallback) {
        // algoType is passed through unchanged to the repository.
        callback.onProgress(50)
        // Uses the same single-request path as the other one-shot effects, so no upload URL or
        // polling is involved; only algoType selects the variant.
        val humanAnimeObservable = imageEffectRepository.humanAnime(image, algoType)
        try {
            humanAnimeObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(HumanAnimeResultConsumer(callback), HumanAnimeErrorConsumer(callback))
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
    fun imageNoiseReduction(image: File, callback: RequestCallback) {
        // Same flow as ageChange; the image comes back as base64 data.
        callback.onProgress(50)
        val imageTasksObservable = imageEffectRepository.imageNoiseReduction(image)
        try {
            imageTasksObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ImageNoiseReductionResultConsumer(callback), ImageNoiseReductionErrorConsumer(callback))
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
    fun overexposureRepair(image: File, callback: RequestCallback) {
        // Same flow as ageChange; the image comes back as base64 data.
        callback.onProgress(50)
        val imageTasksObservable = imageEffectRepository.overexposureRepair(image)
        try {
            imageTasksObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OverexposureRepairConsumer(callback), OverexposureRepairErrorConsumer(callback))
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
    fun pictureDefogging(image: File, callback: RequestCallback) {
        // Same flow as ageChange; the image comes back as base64 data.
        callback.onProgress(50)
        val rxDefoggingObservable = imageEffectRepository.pictureDefogging(image)
        try {
            // Same structure as the other one-shot effects. Only the repository method and the
            // consumer pair differ.
            rxDefoggingObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PictureDefoggingConsumer(callback), PictureDefoggingErrorConsumer(callback))
        } catch (e: Exception) {
            val message = e.message
            if (null != message) {
                callback.onTaskProcessFailure(message)
            }
        }
    }

    /**
     * Picks the repository call for each DynamicType constant and passes the already uploaded URL.
     * For example, DynamicType.Ants with a URL calls imageEffectRepository.ants with that URL.
     * Because this when is an expression over an enum, it must be exhaustive, so adding a
     * DynamicType constant fails to compile until a branch is added here.
     */
    internal fun getDynamicType(faceImageUrl: String, dynamicType: DynamicType): Observable<TaskIdResult> =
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
