/*
 * Once a thumbnail load reports success, loads the alert's multi-face thumbnail from its local
 * path into the optional face view with Glide. A failed load is ignored.
 */
package com.syvolin.alertui

import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.syvolin.base.util.ImageLoadTask
import com.syvolin.base.view.RoundImageView2
import com.syvolin.yicamerasdkcore.alertmodel.Alert
import com.syvolin.yicamerasdkcore.glide.GlideUtils

internal class AlertImageLoadCallback(
    private val faceView: ImageView?,
    private val ivImage: RoundImageView2,
    private val info: Alert
) : ImageLoadTask.ImageLoadCallback {

    override fun loadImageSucceed() {
        // If no face view was given, nothing is loaded after success.
        if (faceView != null && ivImage.getContext() != null) {
            GlideUtils.load(ivImage.getContext(), info.getVideoMultiFaceThumbnailLocalPath(ivImage.getContext().getApplicationContext()), faceView, RequestOptions(), null)
        }
    }

    override fun loadImageFailed() {

    }
}
