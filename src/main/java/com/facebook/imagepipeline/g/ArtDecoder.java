/*
 * Decodes encoded images directly into bitmaps rented from mBitmapPool, using sizes from a
 * bounds-only pass over the image. Both public entry points build options through
 * getDecodeOptionsForStream and then call decodeStaticImageFromStream. That method lends a pooled
 * bitmap through inBitmap and a pooled 16384-byte scratch array through inTempStorage. The JPEG
 * path first trims the stream to length bytes and appends an end-of-image marker when the data is
 * incomplete. A non-ARGB_8888 decode that throws a RuntimeException is retried once as a full
 * ARGB_8888 decode, and the returned reference gives the bitmap back to mBitmapPool when closed.
 */
package com.facebook.imagepipeline.g;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.Pools;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.streams.LimitedInputStream;
import com.facebook.common.streams.TailAppendingInputStream;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imagepipeline.platform.PlatformDecoder;
import com.facebook.imageutils.BitmapUtil;
import com.facebook.imageutils.JfifUtil;

import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Decodes images into bitmaps taken from a bitmap pool, reusing pooled temporary decode buffers.
 */
@ThreadSafe
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ArtDecoder implements PlatformDecoder {

  /**
   * Bytes appended after a truncated stream so the decoder sees a JPEG end-of-image marker.
   */
  private static final byte[] EOI_TAIL = {
      (byte) JfifUtil.MARKER_FIRST_BYTE,
      (byte) JfifUtil.MARKER_EOI
  };

  /**
   * Every bitmap taken from this pool either goes back to it on failure or leaves inside a
   * CloseableReference that releases it here.
   */
  private final BitmapPool mBitmapPool;
  /**
   * Holds one temporary decode buffer per decoding thread; the constructor fills it with
   * maxNumThreads buffers of 16384 bytes up front.
   */
  final Pools.SynchronizedPool<ByteBuffer> mDecodeBuffers;

  /**
   * maxNumThreads sets both the pool capacity and how many buffers are preallocated, so up to that
   * many concurrent decodes always find a buffer in mDecodeBuffers.
   */
  public ArtDecoder(BitmapPool bitmapPool, int maxNumThreads) {
    this.mBitmapPool = bitmapPool;
    mDecodeBuffers = new Pools.SynchronizedPool<>(maxNumThreads);
    for (int i = 0; i < maxNumThreads; ++i) {
      mDecodeBuffers.release(ByteBuffer.allocate(16384));
    }
  }

  /**
   * A bounds-only pass runs first because outWidth and outHeight size the bitmap taken from mBitmapPool.
   * Unreadable bounds (-1) throw IllegalArgumentException.
   */
  private static BitmapFactory.Options getDecodeOptionsForStream(
      EncodedImage encodedImage,
      Bitmap.Config bitmapConfig) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The sample size is set before the bounds pass, so outWidth and outHeight already reflect
    // downsampling: a 4000x3000 image with sample size 2 reports 2000x1500, and that size is what
    // the pooled bitmap is requested for.
    options.inSampleSize = encodedImage.getSampleSize();

    // first pass only reads the image bounds
    options.inJustDecodeBounds = true;
    // In bounds-only mode the returned bitmap is discarded; only the out fields on options are
    // read afterwards.
    BitmapFactory.decodeStream(encodedImage.getInputStream(), null, options);
    if (options.outWidth == -1 || options.outHeight == -1) {
      throw new IllegalArgumentException();
    }
    // Reset so the same options drive the full decode.
    options.inJustDecodeBounds = false;

    options.inDither = true;
    options.inPreferredConfig = bitmapConfig;
    // The decoder reuses a bitmap passed in inBitmap only when it is mutable.
    options.inMutable = true;

    return options;
  }

  @Override
  public CloseableReference<Bitmap> decodeFromEncodedImage(
      EncodedImage encodedImage,
      Bitmap.Config bitmapConfig) {
    // The recursive retry passes ARGB_8888, so retryFallback is false on the second call and the
    // recursion stops after one level.
    BitmapFactory.Options options = getDecodeOptionsForStream(encodedImage, bitmapConfig);
    // Only a config other than ARGB_8888 gets a retry. The retry reruns the bounds pass on a fresh
    // stream, and a second failure propagates.
    boolean retryFallback = options.inPreferredConfig != Bitmap.Config.ARGB_8888;
    try {
      return decodeStaticImageFromStream(encodedImage.getInputStream(), options);
    } catch (RuntimeException re) {
      // retry once with ARGB_8888 when another config failed
      if (retryFallback) {
        return decodeFromEncodedImage(encodedImage, Bitmap.Config.ARGB_8888);
      } else {
        throw re;
      }
    }
  }

  @Override
  public CloseableReference<Bitmap> decodeJPEGFromEncodedImage(
      EncodedImage encodedImage,
      Bitmap.Config bitmapConfig,
      int length) {

    // Completeness is checked on the first length bytes, before any stream wrapping.
    boolean isComplete = encodedImage.isCompleteAt(length);

    // The bounds pass reads from encodedImage itself, not from the trimmed or tail-appended stream
    // built below.
    BitmapFactory.Options options = getDecodeOptionsForStream(encodedImage, bitmapConfig);

    InputStream inputStream = encodedImage.getInputStream();
    Preconditions.checkNotNull(inputStream);
    // Cut the stream to length bytes when the image holds more data than should be decoded.
    if (encodedImage.getSize() > length) {
      // For example, with size 10000 and length 6000, the decoder sees only the first 6000 bytes.
      inputStream = new LimitedInputStream(inputStream, length);
    }
    if (!isComplete) {
      // append the JPEG end-of-image marker to incomplete data
      inputStream = new TailAppendingInputStream(inputStream, EOI_TAIL);
    }

    // The same one-retry rule applies as in decodeFromEncodedImage.
    boolean retryFallback = options.inPreferredConfig != Bitmap.Config.ARGB_8888;
    try {
      return decodeStaticImageFromStream(inputStream, options);
    } catch (RuntimeException re) {
      if (retryFallback) {
        // The retry decodes the whole image, not just the first length bytes.
        return decodeFromEncodedImage(encodedImage, Bitmap.Config.ARGB_8888);
      } else {
        throw re;
      }
    }
  }

  private CloseableReference<Bitmap> decodeStaticImageFromStream(
      InputStream inputStream,
      BitmapFactory.Options options) {
    Preconditions.checkNotNull(inputStream);
    // The dimensions come from the bounds pass, so options must come from
    // getDecodeOptionsForStream before this method is called.
    int sizeInBytes = BitmapUtil.getSizeInByteForBitmap(options.outWidth, options.outHeight,
        options.inPreferredConfig);
    Bitmap bitmap = mBitmapPool.get(sizeInBytes);
    if (bitmap == null) {
      throw new NullPointerException("BitmapPool.get returned null");
    }
    // inBitmap asks the decoder to write into the pooled bitmap; the identity check after decoding
    // confirms that it did.
    options.inBitmap = bitmap;
    // When mDecodeBuffers.acquire() yields null, a new 16384-byte buffer is used. The finally block hands the buffer
    // back to mDecodeBuffers either way.
    ByteBuffer byteBuffer = mDecodeBuffers.acquire();
    if (byteBuffer == null) {
      byteBuffer = ByteBuffer.allocate(16384);
    }
    Bitmap decodedBitmap;
    try {
      // inTempStorage receives the backing array of a heap ByteBuffer made by ByteBuffer.allocate.
      options.inTempStorage = byteBuffer.array();
      decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
    } catch (RuntimeException re) {
      // On decode failure the bitmap goes back to mBitmapPool before the exception is rethrown.
      mBitmapPool.release(bitmap);
      throw re;
    } finally {
      mDecodeBuffers.release(byteBuffer);
    }
    // the decoder must have reused the pooled bitmap
    if (bitmap != decodedBitmap) {
      // On a mismatch, the unused pooled bitmap returns to the pool and decodedBitmap is recycled
      // before IllegalStateException is thrown.
      mBitmapPool.release(bitmap);
      decodedBitmap.recycle();
      throw new IllegalStateException();
    } else {
      // Closing this reference releases the bitmap to mBitmapPool.
      return CloseableReference.of(decodedBitmap, mBitmapPool);
    }
  }
}
