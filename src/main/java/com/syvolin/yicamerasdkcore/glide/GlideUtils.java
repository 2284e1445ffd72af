/*
 * Static helpers that build Glide requests for ImageViews and custom targets. Most ImageView
 * overloads assemble a RequestOptions and pass it to the five-argument load, which requests a
 * Bitmap and attaches an optional listener. The tar variants add a tar_path option, which makes
 * GlideTarDecoder accept the stream. The default placeholder and error resources are read only by
 * the overloads that check them, and only at call time, so the setters must run before those
 * calls.
 */
package com.syvolin.yicamerasdkcore.glide;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

public class GlideUtils {
    /**
     * Zero means unset; the overloads that read these fields skip the option when it is 0.
     */
    private static int defPlaceholderRes = 0;
    private static int defErrorRes = 0;
    public static void setDefPlaceholderRes(int defPlaceholderRes) {
        GlideUtils.defPlaceholderRes = defPlaceholderRes;
    }
    public static void setDefErrorRes(int defErrorRes) {
        GlideUtils.defErrorRes = defErrorRes;
    }
    public static void loadGif(Context context, int res, ImageView imageView) {
        Glide.with(context).asGif().load(res).into(imageView);
    }

    public static void load(Context context,Object url, SimpleTarget target) {
        Glide.with(context).load(url).into(target);
    }

    public static void downloadOnly(Context context,Object url, SimpleTarget target) {
        // downloadOnly gives the target the fetched source rather than a decoded image.
        Glide.with(context).load(url).downloadOnly(target);
    }

    public static void load(Context context,Object url, ImageView imageView){
        load(context, url, imageView, new RequestOptions().centerCrop(), null);
    }
    public static void loadLatest(Context context,Object url, ImageView imageView, int defaultImage){
        // Skips both the disk and memory caches, so each call fetches again; this suits images
        // that change under the same URL.
        load(context, url, imageView, new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(defaultImage).centerCrop(), null);
    }
    public static void load(Context context,Object url, ImageView imageView, int defaultImage){
        load(context, url, imageView, new RequestOptions().error(defaultImage).centerCrop(), null);
    }
    public static void load(Context context,Object url, ImageView imageView, int defaultImage,
                            DecodeFormat decodeFormat, String tarpath, RequestListener listener){
        // The same resource serves as both placeholder and error image, and dontAnimate removes
        // the crossfade when the image arrives.
        RequestOptions options = new RequestOptions()
                .error(defaultImage)
                .placeholder(defaultImage)
                .format(decodeFormat)
                .dontAnimate()
                .centerCrop();
        // A null or empty tarpath leaves the option unset, so GlideTarDecoder.handles returns
        // false for this request.
        if (!TextUtils.isEmpty(tarpath)) {
            options.set(
                    Option.memory("tar_path"), tarpath);
        }

        load(context, url, imageView, options, listener);
    }
    public static void loadWithoutCrop(Context context, Object url, ImageView imageView){

        RequestOptions options = new RequestOptions();
        // Only a non-zero default is applied; with both defaults unset the request has no
        // placeholder or error image.
        if (defErrorRes!=0){
            options = options.error(defErrorRes);
        }
        if (defPlaceholderRes!=0){
            options = options.placeholder(defPlaceholderRes);
        }

        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadGif(Context context,Object url, ImageView imageView, int defaultImage){
        RequestOptions requestOptions = new RequestOptions().error(defaultImage);
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * There is no view or target: submit() runs the load in the background and discards the
     * returned future, so the listener is the only way to see the result.
     */
    public static void loadUrl(Context context, Object url, DecodeFormat debodeFormat, String tarpath, RequestListener listener){
        RequestOptions options = new RequestOptions().format(debodeFormat).centerCrop();
        if (!TextUtils.isEmpty(tarpath)) {
            options.set(
                    Option.memory("tar_path"), tarpath);
        }
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .listener(listener)
                .submit();
    }

    public static void load(Context context,Object url, ImageView imageView, int defaultImage, DecodeFormat debodeFormat, RequestListener listener){
        RequestOptions requestOptions = new RequestOptions()
                .error(defaultImage)
                .format(debodeFormat)
                .centerCrop();
        // defaultImage is used for errors only; the placeholder comes from the static default, if
        // one is set.
        if (defPlaceholderRes!=0){
            requestOptions = requestOptions.placeholder(defPlaceholderRes);
        }
        load(context,url,imageView,requestOptions,listener);
    }

    public static void load(Context context,Object url, ImageView imageView, int defaultImage, RequestListener listener){
        RequestOptions requestOptions = new RequestOptions()
                .error(defaultImage)
                .centerCrop();
        if (defPlaceholderRes!=0){
            requestOptions = requestOptions.placeholder(defPlaceholderRes);
        }
        load(context,url,imageView,requestOptions,listener);
    }

    public static void loadUserIcon(Context context,Object url, ImageView imageView, RequestListener listener, int errorResid, int placeHolderResId) {
        RequestOptions requestOptions = new RequestOptions()
                .error(errorResid)
                .placeholder(placeHolderResId)
                .centerCrop();

        load(context,url,imageView,requestOptions,listener);
    }

    /**
     * errorRes is used as the error resource. widthAndHeight needs at least two elements.
     */
    public static void load(Context context, String url, ImageView imageView, int errorRes, int[] widthAndHeight) {
        // override fixes the decode size in pixels to width widthAndHeight[0] and height
        // widthAndHeight[1], regardless of the view's measured size.
        RequestOptions requestOptions = new RequestOptions()
                .override(widthAndHeight[0], widthAndHeight[1])
                .error(errorRes)
                .centerCrop();
        if (defPlaceholderRes!=0){
            requestOptions = requestOptions.placeholder(defPlaceholderRes);
        }
        load(context,url,imageView,requestOptions,null);
    }

    public static void load(Context context, String url, ImageView imageView, int defaultImage, Transformation transformation) {
        // MultiTransformation applies CenterCrop first, then the caller's transformation to the
        // cropped bitmap.
        RequestOptions options = new RequestOptions()
                .transform(new MultiTransformation(new CenterCrop(), transformation))
                .error(defaultImage);

        load(context, url, imageView, options, null);
    }


    /**
     * Most ImageView overloads end here. asBitmap means the view receives a static bitmap, even
     * for animated sources, and callers pass a null listener when they need none.
     */
    public static void load(Context context, Object url, ImageView imageView, RequestOptions requestOptions, RequestListener listener) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .listener(listener)
                .into(imageView);
    }
}
