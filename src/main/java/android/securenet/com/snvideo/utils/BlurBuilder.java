package android.securenet.com.snvideo.utils;

import android.graphics.Bitmap;

public final class BlurBuilder {
    private static final int RADIUS = 8;

    private BlurBuilder() {
    }

    /** A box-blurred copy of the bitmap (a horizontal and a vertical pass of radius 8). */
    public static Bitmap fastBlur(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] pass = new int[w * h];
        blur(pixels, pass, w, h, 1, w);
        blur(pass, pixels, h, w, w, 1);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /** Averages each pixel with its neighbours along lines of the given length (step between pixels, stride between lines). */
    private static void blur(int[] in, int[] out, int length, int lines, int step, int stride) {
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[line * stride + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[line * stride + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
