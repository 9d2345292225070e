/*
 * Provides the shared decode flow for purgeable decoders. Both entry points build purgeable,
 * input-shareable options with no bounds pass, take the encoded bytes as a CloseableReference and
 * hand them to an abstract method that a subclass implements. The resulting bitmap goes through
 * pinBitmap, which pins it with Bitmaps.pinBitmap and counts it in the counter from
 * BitmapCounterProvider.get(); the returned reference carries that counter's releaser. The byte
 * reference is closed in a finally block on every path, so subclasses must not keep it after
 * returning. Subclasses use EOI and endsWithEOI to repair truncated JPEG data.
 */
package com.facebook.imagepipeline.g;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.Throwables;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.TooManyBitmapsException;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BitmapCounter;
import com.facebook.imagepipeline.memory.BitmapCounterProvider;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.nativecode.Bitmaps;
import com.facebook.imagepipeline.platform.PlatformDecoder;
import com.facebook.imageutils.JfifUtil;

/**
 * Base class for decoding compressed images into a {@link Bitmap}.
 */
abstract class DalvikPurgeableDecoder implements PlatformDecoder {
  /**
   * JPEG end-of-image marker that subclasses append to truncated data.
   */
  protected static final byte[] EOI = {
    (byte) JfifUtil.MARKER_FIRST_BYTE,
    (byte) JfifUtil.MARKER_EOI,
  };

  /**
   * Tracks bitmaps handed out by pinBitmap; its releaser is attached to every reference that
   * pinBitmap returns.
   */
  private final BitmapCounter mUnpooledBitmapsCounter;

  public DalvikPurgeableDecoder() {
    mUnpooledBitmapsCounter = BitmapCounterProvider.get();
  }

  /**
   * Create the options to be used for decoding this image
   * @param sampleSize the sample size to be used
   * @param decodeConfig the target configuration of the bitmap to decode
   * @return the decode options
   */
  private static BitmapFactory.Options getBitmapFactoryOptions(
      int sampleSize,
      Bitmap.Config decodeConfig) {
    Bitmap.Config pixelFormat = decodeConfig;
    // There is no bounds pass here, so the decoder picks the bitmap size itself.
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inDither = true;
    options.inPreferredConfig = pixelFormat;
    // inPurgeable and inInputShareable let the platform drop pixel memory and decode again later,
    // keeping a reference to the input instead of copying it.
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
  abstract Bitmap decodeJPEGByteArrayAsPurgeable(
      CloseableReference<PooledByteBuffer> bytesRef,
      int length,
      BitmapFactory.Options options);

  /**
   * Decode the stream of bytes into a bitmap
   *
   * @param bytesRef the compressed image
   * @param options  bitmap options
   * @return the decoded bitmap
   */
  abstract Bitmap decodeByteArrayAsPurgeable(
      CloseableReference<PooledByteBuffer> bytesRef,
      BitmapFactory.Options options);

  /**
   * Checks whether the first {@code length} bytes end with the JPEG end-of-image marker.
   */
  protected static boolean endsWithEOI(
      CloseableReference<PooledByteBuffer> bytesRef,
      int length) {
    PooledByteBuffer buffer = bytesRef.get();
    // Needs at least two bytes. For length 10 it reads indices 8 and 9.
    return
        length >= 2 &&
        buffer.read(length - 2) == (byte) JfifUtil.MARKER_FIRST_BYTE &&
        buffer.read(length - 1) == (byte) JfifUtil.MARKER_EOI;
  }

  /**
   * Wraps a decoded bitmap into a counted reference; the bitmap is recycled on failure.
   */
  public CloseableReference<Bitmap> pinBitmap(Bitmap bitmap) {
    // On both failure paths the bitmap is recycled before throwing, so no path returns without
    // either wrapping it or recycling it.
    try {
      // Any exception here, checked or unchecked, is rethrown through Throwables.propagate after
      // the bitmap is recycled.
      Bitmaps.pinBitmap(bitmap);
    } catch (Exception e) {
      bitmap.recycle();
      throw Throwables.propagate(e);
    }
    // A false result means mUnpooledBitmapsCounter refused the bitmap, so it is recycled and TooManyBitmapsException
    // is raised.
    if (!mUnpooledBitmapsCounter.increase(bitmap)) {
      bitmap.recycle();
      throw new TooManyBitmapsException();
    }
    // Closing the returned reference calls the counter's releaser rather than returning the bitmap
    // to a pool.
    return CloseableReference.of(bitmap, mUnpooledBitmapsCounter.getReleaser());
  }

  @Override
  public CloseableReference<Bitmap> decodeFromEncodedImage(
      final EncodedImage encodedImage,
      Bitmap.Config bitmapConfig) {
    BitmapFactory.Options options = getBitmapFactoryOptions(
        encodedImage.getSampleSize(),
        bitmapConfig);
    CloseableReference<PooledByteBuffer> bytesRef = encodedImage.getByteBufferRef();
    // bytesRef is handed to CloseableReference.closeSafely in the finally block, whether decoding succeeds or fails.
    Preconditions.checkNotNull(bytesRef);
    try {
      // If the subclass throws, pinBitmap is never reached and nothing is counted.
      return pinBitmap(decodeByteArrayAsPurgeable(bytesRef, options));
    } finally {
      CloseableReference.closeSafely(bytesRef);
    }
  }

  @Override
  public CloseableReference<Bitmap> decodeJPEGFromEncodedImage(
      final EncodedImage encodedImage,
      Bitmap.Config bitmapConfig,
      int length) {
    BitmapFactory.Options options = getBitmapFactoryOptions(
        encodedImage.getSampleSize(),
        bitmapConfig);
    CloseableReference<PooledByteBuffer> bytesRef = encodedImage.getByteBufferRef();
    Preconditions.checkNotNull(bytesRef);
    try {
      // The subclass gets length and decides whether to append the end-of-image marker.
      return pinBitmap(decodeJPEGByteArrayAsPurgeable(bytesRef, length, options));
    } finally {
      CloseableReference.closeSafely(bytesRef);
    }
  }

}
