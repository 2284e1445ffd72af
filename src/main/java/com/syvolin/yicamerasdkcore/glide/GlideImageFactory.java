package com.syvolin.yicamerasdkcore.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * Loads the SDK's own GlideUrl schemes (encrypted images, server video thumbnails, raw frames)
 * through GlideImageFetcher; other GlideUrls go on to Glide's loaders.
 */
public class GlideImageFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

    @Override
    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<GlideUrl, InputStream>() {
            @Override
            public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
                return new LoadData<>(url, new GlideImageFetcher(url));
            }

            @Override
            public boolean handles(GlideUrl url) {
                return GlideImageFetcher.isGlideUrlSupported(url);
            }
        };
    }

    @Override
    public void teardown() {
    }
}
