/*
 * Sets up Glide for the whole app. applyOptions sizes the memory cache from the device's per-app
 * memory class. registerComponents puts GlideImageFactory ahead of the built-in loaders for
 * GlideUrl models and adds GlideTarDecoder as an InputStream-to-Bitmap decoder. Manifest module
 * parsing is turned off, so this module's settings apply.
 */
package com.syvolin.yicamerasdkcore.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@GlideModule
public class GlideConfiguration extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ActivityManager ams = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Worked example: a memory class of 256 MB gives 32 here, so 32 MB in bytes; halving it
        // below leaves a 16 MB LRU cache, one sixteenth of the memory class.
        int memoryClass = ams.getMemoryClass()/8;
        int memoryCacheSize = 1024*1024*memoryClass;
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize/2));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        Log.i("GlideConfiguration", "registerComponents: ");
        registry.prepend(GlideUrl.class, InputStream.class, new GlideImageFactory());
        registry.append(InputStream.class, Bitmap.class, new GlideTarDecoder(glide.getBitmapPool()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
