/*
 * Decodes a tar archive stream into one bitmap, for Glide requests that carry a tar_path option.
 * Each .jpg entry is read fully into memory. Entries matching face_detect/face_*.jpg are also
 * written next to the archive as numbered files and collected; the last other jpg entry with
 * content becomes the main picture. Up to five collected faces are drawn as overlapping circular
 * heads on a 550x122 strip. The strip is always saved as <prefix>_all.png, but it is returned only
 * when the archive held no other picture.
 */
package com.syvolin.yicamerasdkcore.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.syvolin.log.AntsLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

@SuppressWarnings("FieldCanBeLocal")
public class GlideTarDecoder implements ResourceDecoder<InputStream, Bitmap> {
    private BitmapPool bitmapPool;
    private static final String TAG = "GlideTarDecoder";

    private String filepath = null;

    private int GAP = 5;
    /**
     * Each face is scaled into a HEAD_SIZE square; RING_WIDTH shrinks the clipping circle, so a
     * white ring of that width stays around each head.
     */
    private int HEAD_SIZE = 120;
    private int RING_WIDTH = 2;

    private String pattern = "face_detect/face_.*jpg";

    public GlideTarDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {

        // Only requests that set this option, as GlideUtils does when given a non-empty tarpath,
        // are decoded here; this also guarantees decode sees a non-null prefix.
        String tarpath = options.get(Option.memory("tar_path"));
        return (tarpath != null);
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
        final TarInputStream tin = new TarInputStream(new BufferedInputStream(source));

        ArrayList<Bitmap> bmpArray = new ArrayList<>();

        String prefix = options.get(Option.memory("tar_path"));
        AntsLog.d(TAG, "decode filepath is " + prefix);
        // Example: a tar_path of /data/a.tar gives the prefix /data/a. The face files then become
        // /data/a_0.jpg and /data/a_1.jpg, and the strip /data/a_all.png.
        prefix = prefix.split(".tar")[0];
        AntsLog.d(TAG, "decode image file prefix is " + prefix);

        BufferedOutputStream dest = null;
        TarEntry entry;
        byte data[] = new byte[2048];
        int count;

        Bitmap bitmap= null;
        int picid = 0;
        while ((entry = tin.getNextEntry()) != null) {
            Log.i(TAG, "decode: entry name "+ entry.getName());
            if(!entry.getName().endsWith(".jpg")){
                continue;
            }
            String path = null;
            FileOutputStream fos = null;
            boolean localEnable = false;
            // face images are saved next to the tar and combined into one picture
            if(Pattern.matches(pattern, entry.getName())) {

                // picid numbers faces in archive order and advances only for face entries that had
                // content.
                path = prefix + "_" + picid + ".jpg";
                Log.i(TAG, "decode entry path : " + entry.getName());
                AntsLog.d(TAG, "image pash is " + path);
                fos = new FileOutputStream(path);
                dest = new BufferedOutputStream(fos);
                localEnable = true;
            }
            int realsize = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the current entry into memory and, for faces, into its file at the same time.
            while ((count = tin.read(data)) != -1) {
                if(localEnable) {
                    dest.write(data, 0, count);
                }
                out.write(data, 0, count);
                realsize+=count;
            }
            byte[] bytes = out.toByteArray();
            if(realsize == 0) {
                continue;
            }
            // decodeByteArray returns null for bytes that are not an image, which is why the face
            // list and the main picture may hold nulls.
            Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, out.size());
            if(localEnable) {
                bmpArray.add(b);
                dest.flush();
                dest.close();
                picid++;
            }else{
                bitmap = b;
            }
        }

        // With HEAD_SIZE 120 the strip is 550x122, which fits five heads placed at x = 0, 105,
        // 210, 315 and 420 (the last ends at 540).
        Bitmap resultBmp = generateBitmap(550, 122, bmpArray);
        for(Bitmap b:bmpArray){
            // a face whose bytes are no image decodes to null, which generateBitmap skipped too
            if (b != null) {
                b.recycle();
            }
        }

        saveImage(resultBmp, prefix+"_all.png");

        bmpArray.clear();
        // When a non-face picture was found, it is returned and the strip, already on disk, is
        // recycled; otherwise the strip itself is returned.
        if(bitmap != null) {
            resultBmp.recycle();
        }else {
            bitmap = resultBmp;
        }
        return BitmapResource.obtain(bitmap, bitmapPool);
    }


    private void saveImage(Bitmap img, String savePath){
        Log.d(TAG, "saveImage: "+savePath);
        if (savePath != null){
            // The PNG is written under a temporary name and renamed to savePath in finally, after
            // the stream is closed.
            String tmpPath = savePath + "temp";
            File bf= new File(tmpPath);
            if (bf.exists()){
                bf.delete();
            }
            FileOutputStream fOut = null;
            try {
                File file = new File(tmpPath);
                fOut = new FileOutputStream(file);
                img.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } catch (Exception e){
                AntsLog.d(TAG, "ImageDownTask Exception : "+ e.toString());
                e.printStackTrace();
            } finally {
                try {
                    if (fOut!=null){
                        fOut.close();
                    }
                    new File(tmpPath).renameTo(new File(savePath));
                } catch (Exception err){
                    err.printStackTrace();
                }
            }
        }
    }

    private Matrix getMatrix(Bitmap bitmap, int x, int y) {
        Matrix matrix = new Matrix();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Scales each axis separately to fill the square, so a 240x180 face is scaled by 0.5 and
        // 0.667 and its aspect ratio is not kept.
        matrix.postScale(HEAD_SIZE * 1f / bw, HEAD_SIZE * 1f / bh);
        matrix.postTranslate(x, y);
        return matrix;
    }

    private Bitmap generateBitmap(int width, int height, ArrayList<Bitmap> bitmaps){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        bmp.eraseColor(Color.TRANSPARENT);
        int layersNum = 0;
        int maxLayer = 5;
        int[] layers = new int[bitmaps.size()];
        // heads overlap by an eighth of their size
        int start = (HEAD_SIZE - HEAD_SIZE/8 == 0 ? HEAD_SIZE + GAP : HEAD_SIZE - HEAD_SIZE/8);
        // (122 - 120) / 2 = 1, so heads sit one pixel from the top.
        int top = (height - HEAD_SIZE)/2;
        int left = 0;
        for (int i = 0; i < bitmaps.size(); i++){
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap == null){
                continue;
            }
            // A white disc 2 pixels smaller than the head acts as a mask. SRC_IN draws the face
            // only inside it, and DST_ATOP with the full-size circle paints white only in the
            // outer ring where no face pixels landed.
            canvas.drawCircle(left+HEAD_SIZE/2, top+HEAD_SIZE/2, HEAD_SIZE/2-RING_WIDTH, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, getMatrix(bitmap,left, top), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawCircle(left+HEAD_SIZE/2,top+HEAD_SIZE/2,HEAD_SIZE/2, paint);
            paint.setXfermode(null);
            left = left + start;
            // Each later head is drawn into a fresh transparent layer, so SRC_IN masks against
            // that head's disc only and not the earlier heads. Restoring the layers composites
            // them with later heads on top.
            layers[layersNum] = canvas.saveLayer(new RectF(0, 0, width, height), paint);
            layersNum++;
            // Stops after five heads have been drawn; further faces are still saved to files but
            // do not appear in the strip.
            if(layersNum >= maxLayer)
                break;
        }
        for(int i = 0; i < layersNum; i++){
            try {
                canvas.restoreToCount(layers[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }
}
