/*
 * Implements the purgeable decode by copying the encoded bytes into a byte array borrowed from
 * mFlexByteArrayPool and decoding that array with BitmapFactory.decodeByteArray. The JPEG path
 * copies the first length bytes; when they do not end with the end-of-image marker, it writes the
 * marker right after them and decodes two more bytes. The full path copies the whole buffer. Each
 * borrowed array goes back to the pool in a finally block once decoding is done with it.
 */
package com.facebook.imagepipeline.g;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.FlexByteArrayPool;
import com.facebook.imageutils.JfifUtil;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Decodes image from a byte array into a {@link Bitmap}.
 */
@ThreadSafe
@TargetApi(Build.VERSION_CODES.KITKAT)
public class KitKatPurgeableDecoder extends DalvikPurgeableDecoder {
  /**
   * Every decode passes an explicit length to decodeByteArray rather than relying on the length of
   * the borrowed array.
   */
  private final FlexByteArrayPool mFlexByteArrayPool;

  public KitKatPurgeableDecoder(FlexByteArrayPool byteArrayPool) {
    super();
    this.mFlexByteArrayPool = byteArrayPool;
  }

  /**
   * Writes EOI marker to the end of the image buffer.
   *
   * @param byteArray the image buffer to write to.
   * @param position current end of the image.
   */
  private static void putEOI(byte[] byteArray, int position) {
    // position must leave two free slots. Callers request length + 2 bytes to guarantee this.
    byteArray[position] = (byte) JfifUtil.MARKER_FIRST_BYTE;
    byteArray[position + 1] = (byte) JfifUtil.MARKER_EOI;
  }

  @Override
  protected Bitmap decodeJPEGByteArrayAsPurgeable(
      CloseableReference<PooledByteBuffer> bytesRef,
      int length,
      BitmapFactory.Options options) {
    // check in case if we already have the EOI marker
    boolean hasEndMarker = endsWithEOI(bytesRef, length);
    byte[] eoiMarker = hasEndMarker ? null : EOI;
    PooledByteBuffer pooledByteBuffer = bytesRef.get();
    // length must not exceed the size of the pooled buffer.
    Preconditions.checkArgument(length <= pooledByteBuffer.size());

    // Two extra bytes are always requested so the marker fits. For example, length 500 asks for
    // 502.
    CloseableReference<byte[]> byteArrayRef = mFlexByteArrayPool.get(length + 2);

    try {
      byte[] byteArray = byteArrayRef.get();

      // copy pooled byte buffer into the byte array
      pooledByteBuffer.read(0, byteArray, 0, length);

      // append the JPEG EOI marker if missing
      if (eoiMarker != null) {
        putEOI(byteArray, length);
        // The decode length grows to cover the marker, so 500 becomes 502.
        length += 2;
      }

      // decode
      Bitmap bitmap =
          BitmapFactory.decodeByteArray(byteArray, 0, length, options);
      return Preconditions.checkNotNull(bitmap, "BitmapFactory returned null");
    } finally {
      // The array reference is released after decoding on every path.
      CloseableReference.closeSafely(byteArrayRef);
    }
  }

  @Override
  protected Bitmap decodeByteArrayAsPurgeable(
      CloseableReference<PooledByteBuffer> bytesRef,
      BitmapFactory.Options options) {
    PooledByteBuffer pooledByteBuffer = bytesRef.get();
    // No extra room is requested here because nothing is appended.
    int length = pooledByteBuffer.size();
    CloseableReference<byte[]> byteArrayRef = mFlexByteArrayPool.get(length);

    try {
      byte[] byteArray = byteArrayRef.get();
      pooledByteBuffer.read(0, byteArray, 0, length);

      // The same length bounds the decode, so any array bytes past it are ignored.
      Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, length, options);
      return Preconditions.checkNotNull(bitmap, "BitmapFactory returned null");
    } finally {
      CloseableReference.closeSafely(byteArrayRef);
    }
  }
}
