/*
 * Reacts to an emitted alert that carries a video thumbnail URL and password by passing both to
 * ImageLoadTask, along with the local thumbnail path and the round image view. Only when that load
 * succeeds is the multi-face thumbnail loaded from local storage into the optional face view, so
 * the face image always follows the main thumbnail. The URL comes from the emitted alert, while
 * both local paths come from the constructor's alert.
 */
package com.syvolin.alertui

import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.syvolin.base.bean.CommonObserver
import com.syvolin.base.util.ImageLoadTask
import com.syvolin.base.view.RoundImageView2
import com.syvolin.yicamerasdkcore.alertmodel.Alert
import com.syvolin.yicamerasdkcore.glide.GlideUtils

class AlertImageLoadObserver(
    private val ivImage: RoundImageView2,
    private val info: Alert,
    private val faceView: ImageView?
) : CommonObserver<Alert>() {
    override fun onNext(it: Alert) {
        val thumbnailUrlPassword =it.getVideoThumbnailUrlPassword()
        // An alert without a URL and password pair starts no load at all.
        if (thumbnailUrlPassword != null) {
            if (ivImage.getContext() != null) {
                val url = thumbnailUrlPassword.first
                val password = thumbnailUrlPassword.second
                ImageLoadTask().loadImage(
                    ivImage.context!!.applicationContext,
                    url, password,
                    info.getVideoThumbnailLocalPath(ivImage.context!!.applicationContext), ivImage, it,
                    object : ImageLoadTask.ImageLoadCallback {
                        override fun loadImageSucceed() {
                            if (faceView != null && ivImage.getContext() != null) {
                                GlideUtils.load(ivImage.getContext(), info.getVideoMultiFaceThumbnailLocalPath(ivImage.getContext().getApplicationContext()), faceView, RequestOptions(), null)
                            }
                        }

                        override fun loadImageFailed() {

                        }

                    })
            }
        }

    }
}
