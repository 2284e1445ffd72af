/*
 * Packs a one-entry tar in memory whose single face entry is not an image, and decodes it with
 * GlideTarDecoder. The decoder writes its files in the folder of the path given by the "tar_path"
 * option. The test checks the width of the returned strip and that alert_0.jpg and alert_all.png
 * were saved there.
 */
package com.syvolin.yicamerasdkcore.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GlideTarDecoderTest {

    @Test
    public void aFaceThatIsNoImageIsSavedAndLeftOutOfTheStrip() throws Exception {
        byte[] face = "no jpeg here".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        TarOutputStream out = new TarOutputStream(tar);
        TarEntry entry = new TarEntry("face_detect/face_1.jpg");
        // The size must be set before putNextEntry, because the entry header records it and the
        // stream expects exactly that many bytes.
        entry.setSize(face.length);
        out.putNextEntry(entry);
        out.write(face);
        out.closeEntry();
        out.close();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // such bytes decode to no bitmap, as on a device
        File alert = new File(RuntimeEnvironment.getApplication().getCacheDir(), "alert.tar");

        // The option key must be "tar_path", the name the decoder reads; 0 and 0 are the requested
        // width and height.
        Bitmap strip = new GlideTarDecoder(new LruBitmapPool(1 << 20)).decode(new ByteArrayInputStream(tar.toByteArray()), 0, 0,
                new Options().set(Option.memory("tar_path"), alert.getPath())).get();
        assertEquals(550, strip.getWidth());
        assertTrue(new File(alert.getParent(), "alert_0.jpg").exists());
        assertTrue(new File(alert.getParent(), "alert_all.png").exists());
    }
}
