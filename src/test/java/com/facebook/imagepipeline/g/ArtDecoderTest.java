/*
 * Checks ArtDecoder with a real BitmapPool under Robolectric's native graphics. A small PNG
 * written to a temp file must decode into a bitmap of the same size and colour, and an empty file
 * must be refused with IllegalArgumentException. image wraps a file in an EncodedImage whose
 * supplier opens a new stream each time it is called.
 */
package com.facebook.imagepipeline.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imagepipeline.memory.DefaultBitmapPoolParams;
import com.facebook.imagepipeline.memory.NoOpPoolStatsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtDecoderTest {
    static EncodedImage image(File f) {
        return new EncodedImage(() -> {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                // The supplier cannot throw a checked exception, so a missing file surfaces as an
                // unchecked one.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void decodesAPngIntoAPooledBitmapOfItsSize() throws Exception {
        File png = File.createTempFile("art", ".png");
        // The 7x5 size is not square, so a swapped width and height would fail the checks below.
        Bitmap src = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapPool pool = new BitmapPool(NoOpMemoryTrimmableRegistry.getInstance(),
                DefaultBitmapPoolParams.get(), NoOpPoolStatsTracker.getInstance());
        ArtDecoder decoder = new ArtDecoder(pool, 1);

        CloseableReference<Bitmap> ref = decoder.decodeFromEncodedImage(image(png), Bitmap.Config.ARGB_8888);
        assertEquals(7, ref.get().getWidth());
        assertEquals(5, ref.get().getHeight());
        // (3, 2) is an inner pixel, so a bitmap of the right size with unfilled content would fail
        // here.
        assertEquals(Color.RED, ref.get().getPixel(3, 2));
        // The test owns the returned reference and must close it.
        ref.close();

        File junk = File.createTempFile("art", ".png");
        // A zero-byte file has no image bounds, which the decoder must refuse.
        new FileOutputStream(junk).close();
        try {
            decoder.decodeFromEncodedImage(image(junk), Bitmap.Config.RGB_565);
            fail("no bounds must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
