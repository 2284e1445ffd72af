package com.syvolin.yicamerasdkcore.glide;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaMetadataRetriever;
import android.util.Pair;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.syvolin.camera.sdk.YUVData;
import com.syvolin.camera.util.AntsUtil;
import com.syvolin.yicamerasdkcore.util.AESUtil;
import com.syvolin.yicamerasdkcore.util.SecurityHttpUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;

public class GlideImageFetcher implements DataFetcher<InputStream> {
    /**
     * These prefixes are both the dispatch keys in loadData and the filter in isGlideUrlSupported,
     * so a new scheme has to be added in both places.
     */
    public static final String shttpScheme = "shttp://";
    public static final String serverVideoScheme = "serverVideo://";
    public static final String yuvScheme = "yuv://";
    private GlideUrl imageUrl;
    /**
     * Optional file path; when it is set, the decrypted shttp payload is also saved there.
     */
    private String tarpath;

    private static final int CONNECT_TIME_OUT = 5000;

    private static final int READ_TIME_OUT = 20000;

    public GlideImageFetcher(GlideUrl imageUrl) {
        this.imageUrl = imageUrl;
    }
    public GlideImageFetcher(GlideUrl imageUrl, String tarpath) {
        this.imageUrl = imageUrl;
        this.tarpath = tarpath;
    }

    public static boolean isGlideUrlSupported(GlideUrl url) {
        // Matches on the cache key, the same string loadData dispatches on, with the same three
        // prefixes, so any URL accepted here reaches one of its branches.
        return url.getCacheKey().startsWith(shttpScheme)||url.getCacheKey().startsWith(serverVideoScheme)||url.getCacheKey().startsWith(yuvScheme);
    }
    @Override
    public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
        try {
            String key = imageUrl.getCacheKey();
            if (key.startsWith(shttpScheme)) {

                // encrypted image: first is the real url, second is the decryption key
                Pair<String, String> urlInfo = SecurityHttpUtil.parseSUrl(key);
                String url = urlInfo.first;
                String aesKey = urlInfo.second;
                URI uri = URI.create(url);
                InputStream originalStream = getStreamFromNetwork(uri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];
                int len = 0;
                try {
                    // The whole body is buffered because AESUtil.decrypt takes the complete
                    // ciphertext as one byte array.
                    while ((len = originalStream.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }
                } finally {
                    // Closing in finally releases the network stream even when a read fails
                    // partway.
                    originalStream.close();
                }
                byte[] datas = baos.toByteArray();
                baos.close();

                byte[] imgData = AESUtil.decrypt(datas, aesKey);

                // A failed file write is only logged, so the image still loads from the decrypted
                // bytes in memory.
                if (tarpath != null) {
                    File targetFile = new File(tarpath);

                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                        try {
                            bos.write(imgData);
                            bos.flush();
                        } finally {
                            bos.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                InputStream inputStream = new ByteArrayInputStream(imgData);
                callback.onDataReady(inputStream);
            }else if(key.startsWith(serverVideoScheme)){
                // The prefix is 14 characters, so the remainder after it is passed unchanged as
                // the retriever's data source.
                Bitmap bitmap = createVideoThumbnail(key.substring(serverVideoScheme.length()));

                if(bitmap == null){
                    // A missing frame is reported through onDataReady with null, not through
                    // onLoadFailed.
                    callback.onDataReady(null);
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so Bitmap.compress ignores the quality value 20 here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 20, baos);
                    InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
                    callback.onDataReady(inputStream);
                }
            }else if(key.startsWith(yuvScheme)){
                YUVData yuvData = loadLastSnap(key.substring(yuvScheme.length()));
                if(yuvData == null){
                    callback.onDataReady(null);
                }else {
                    // The planar YUV420 buffer is converted to semi-planar NV21 because YuvImage
                    // accepts only NV21 or YUY2. Compressing the full width-by-height rect at
                    // quality 100 yields a JPEG of the whole frame.
                    YuvImage yuvimage = new YuvImage(AntsUtil.yuv420pToyuv420sp(yuvData.yuvbuf, yuvData.width, yuvData.height), ImageFormat.NV21, yuvData.width, yuvData.height, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    yuvimage.compressToJpeg(new Rect(0, 0, yuvData.width, yuvData.height), 100, baos);
                    byte[] imagedata = baos.toByteArray();

                    InputStream inputStream = new ByteArrayInputStream(imagedata);
                    callback.onDataReady(inputStream);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoadFailed(e);
        }
    }

    private InputStream getStreamFromNetwork(URI uri) throws Exception {
        // The connect timeout is 5 s and the read timeout 20 s; failures propagate to loadData's
        // catch and end in onLoadFailed.
        HttpURLConnection httpConnection = (HttpURLConnection)uri.toURL().openConnection();
        httpConnection.setConnectTimeout(CONNECT_TIME_OUT);
        httpConnection.setReadTimeout(READ_TIME_OUT);
        return httpConnection.getInputStream();
    }

    @Override
    public void cleanup() {

    }

    public String getId() {
        return imageUrl.toString();
    }

    @Override
    public void cancel() {
    }


    /**
     * Returns null when the file is missing or cannot be deserialized; loadData turns that into a
     * null stream.
     */
    private YUVData loadLastSnap(String yuvPath){
        YUVData yuvdata = null;
        File file = new File(yuvPath);
        if (file.exists()) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // resolveClass is overridden so the stream resolves only YUVData, its
                // superclasses, or primitive array descriptors. Any other class aborts the read
                // with InvalidClassException, which the catch below turns into null.
                ois = new ObjectInputStream(fis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isYuvDataClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected serialized class");
                        }
                        return super.resolveClass(desc);
                    }
                };
                yuvdata = (YUVData) ois.readObject();
                // The FileInputStream is also closed in finally, which covers the case where
                // readObject throws before this line.
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
                yuvdata = null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return yuvdata;
    }


    private static boolean isYuvDataClass(String name) {
        // A two-character name starting with '[' is a primitive array descriptor such as "[B" for
        // byte[].
        if (name.length() == 2 && name.charAt(0) == '[') {
            return true;
        }
        // Walks up to Object, because the stream also describes each serializable superclass of
        // the object it holds.
        for (Class<?> c = YUVData.class; c != null; c = c.getSuperclass()) {
            if (c.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private Bitmap createVideoThumbnail(String url) {
        Bitmap bitmap = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            // With no time argument, getFrameAtTime returns a representative frame chosen by the
            // retriever.
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
            return null;
        } finally {
            try {
                // Runs even when the catch returns early, so the retriever is released on every
                // path.
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
