package com.facebook.imagepipeline.g;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.facebook.common.internal.i;
import com.facebook.common.internal.l;
import com.facebook.imagepipeline.common.TooManyBitmapsException;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.nativecode.Bitmaps;

/**
 * Base class for decoding compressed images into a {@link Bitmap}.
 */
abstract class b implements e {
  /**
   * JPEG end-of-image marker that subclasses append to truncated data.
   */
  protected static final byte[] a = {
    (byte) 0xff,
    (byte) 0xd9,
  };

  private final com.facebook.imagepipeline.memory.b b_3;

  public b() {
    b_3 = com.facebook.imagepipeline.memory.c.a();
  }

  /**
   * Create the options to be used for decoding this image
   * @param sampleSize the sample size to be used
   * @param decodeConfig the target configuration of the bitmap to decode
   * @return the decode options
   */
  private static BitmapFactory.Options a(
      int sampleSize,
      Bitmap.Config decodeConfig) {
    Bitmap.Config pixelFormat = decodeConfig;
    // There is no bounds pass here, so the decoder picks the bitmap size itself.
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inDither = true;
    options.inPreferredConfig = pixelFormat;
    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inSampleSize = sampleSize;
    // inMutable exists only from Honeycomb on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      options.inMutable = true;
    }
    return options;
  }

  /**
   * Decode the stream of bytes into a bitmap
   *
   * @param bytesRef the compressed image
   * @param length amount of bytes to decode for partial decoding
   * @param options bitmap options
   * @return the decoded bitmap
   */
  abstract Bitmap a(
      com.facebook.common.references.a_2<PooledByteBuffer> bytesRef,
      int length,
      BitmapFactory.Options options);

  /**
   * Decode the stream of bytes into a bitmap
   *
   * @param bytesRef the compressed image
   * @param options  bitmap options
   * @return the decoded bitmap
   */
  abstract Bitmap a(
      com.facebook.common.references.a_2<PooledByteBuffer> bytesRef,
      BitmapFactory.Options options);

  /**
   * Checks whether the first {@code length} bytes end with the JPEG end-of-image marker.
   */
  protected static boolean a(
      com.facebook.common.references.a_2<PooledByteBuffer> bytesRef,
      int length) {
    PooledByteBuffer buffer = bytesRef.a();
    // Needs at least two bytes. For length 10 it reads indices 8 and 9.
    return
        length >= 2 &&
        buffer.a(length - 2) == (byte) 0xff &&
        buffer.a(length - 1) == (byte) 0xd9;
  }

  /**
   * Wraps a decoded bitmap into a counted reference; the bitmap is recycled on failure.
   */
  public com.facebook.common.references.a_2<Bitmap> a(Bitmap bitmap) {
    // On both failure paths the bitmap is recycled before throwing, so no path returns without
    // either wrapping it or recycling it.
    try {
      Bitmaps.a(bitmap);
    } catch (Exception e) {
      bitmap.recycle();
      throw l.b(e);
    }
    // A false result means b_3 refused the bitmap, so it is recycled and TooManyBitmapsException
    // is raised.
    if (!b_3.a(bitmap)) {
      bitmap.recycle();
      throw new TooManyBitmapsException();
    }
    return com.facebook.common.references.a_2.a(bitmap, b_3.a());
  }

  @Override
  public com.facebook.common.references.a_2<Bitmap> a(
      final com.facebook.imagepipeline.e.e encodedImage,
      Bitmap.Config bitmapConfig) {
    BitmapFactory.Options options = a(
        encodedImage.i(),
        bitmapConfig);
    com.facebook.common.references.a_2<PooledByteBuffer> bytesRef = encodedImage.c();
    // bytesRef is handed to a_2.c in the finally block, whether decoding succeeds or fails.
    i.a(bytesRef);
    try {
      return a(a(bytesRef, options));
    } finally {
      com.facebook.common.references.a_2.c(bytesRef);
    }
  }

  @Override
  public com.facebook.common.references.a_2<Bitmap> a(
      final com.facebook.imagepipeline.e.e encodedImage,
      Bitmap.Config bitmapConfig,
      int length) {
    BitmapFactory.Options options = a(
        encodedImage.i(),
        bitmapConfig);
    com.facebook.common.references.a_2<PooledByteBuffer> bytesRef = encodedImage.c();
    i.a(bytesRef);
    try {
      // The subclass gets length and decides whether to append the end-of-image marker.
      return a(a(bytesRef, length, options));
    } finally {
      com.facebook.common.references.a_2.c(bytesRef);
    }
  }

}
