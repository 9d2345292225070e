/*
 * Implements the purgeable decode by copying the encoded bytes, optionally followed by a suffix,
 * into a MemoryFile with purging disabled and decoding from that file's descriptor. The descriptor
 * comes from MemoryFile's getFileDescriptor method, which is found by reflection once and cached
 * in a static field. The JPEG path appends EOI only when the first length bytes do not already end
 * with it; the full path copies the whole buffer with no suffix. mWebpSupportEnabled chooses
 * between WebpSupportStatus.sWebpBitmapFactory and the platform BitmapFactory, and the MemoryFile
 * is closed on every path once it exists.
 */
package com.facebook.imagepipeline.g;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.MemoryFile;

import com.facebook.common.internal.ByteStreams;
import com.facebook.common.internal.Closeables;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.Throwables;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.streams.LimitedInputStream;
import com.facebook.common.webp.WebpSupportStatus;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferInputStream;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

  /**
   * Decodes image from a byte buffer into a bitmap.
   *
   * This is using {@link MemoryFile} to hold the bytes and decodes from its file descriptor.
   */
 public class GingerbreadPurgeableDecoder extends DalvikPurgeableDecoder {

    /**
     * Selects WebpSupportStatus.sWebpBitmapFactory instead of BitmapFactory.
     */
    private final boolean mWebpSupportEnabled;

    public GingerbreadPurgeableDecoder(boolean useNativeDecoder) {
      super();
      // The constructor argument useNativeDecoder is stored as the WebP switch.
      this.mWebpSupportEnabled = useNativeDecoder;
    }

    private static MemoryFile copyToMemoryFile(
        CloseableReference<PooledByteBuffer> bytesRef,
        int length,
        @Nullable byte[] suffix)
        throws IOException {

      int suffixLength = suffix == null ? 0 : suffix.length;
      // Sized for the data plus the optional suffix. For example, length 1000 plus the 2-byte
      // marker gives 1002.
      MemoryFile memoryFile = new MemoryFile(null, length + suffixLength);
      // Purging is disabled so the bytes cannot be discarded before decoding.
      memoryFile.allowPurging(false);
      InputStream is = null;
      OutputStream os = null;
      LimitedInputStream lis = null;
      try {
        is = new PooledByteBufferInputStream(bytesRef.get());
        lis = new LimitedInputStream(is, length);
        os = memoryFile.getOutputStream();
        // LimitedInputStream caps the copy at length bytes even when the buffer is longer.
        ByteStreams.copy(lis, os);

        if (suffix != null) {
          // The suffix is written directly after the copied bytes, at offset length.
          memoryFile.writeBytes(suffix, 0, length, suffix.length);
        }
      } finally {
        CloseableReference.closeSafely(bytesRef);
        Closeables.closeQuietly(is);
        Closeables.closeQuietly(lis);
        // The second argument swallows close errors on the output stream, so only errors from the
        // copy and the suffix write reach the caller as IOException.
        Closeables.close(os, true);
      }

      return memoryFile;
    }

    /**
     * Shared by all instances; getFileDescriptorMethod fills it on first use and returns the
     * cached value after that.
     */
    private static Method sGetFileDescriptorMethod;

    private FileDescriptor getMemoryFileDescriptor(MemoryFile memoryFile) {
      try {
        // Any lookup or invoke failure is rethrown as the result of Throwables.propagate.
        return (FileDescriptor) getFileDescriptorMethod().invoke(memoryFile);
      } catch (Exception e) {
        throw Throwables.propagate(e);
      }
    }

    // MemoryFile.getFileDescriptor is looked up reflectively and cached
    private synchronized Method getFileDescriptorMethod() {
      if (sGetFileDescriptorMethod == null) {
        try {
          sGetFileDescriptorMethod = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
        } catch (Exception e) {
          throw Throwables.propagate(e);
        }
      }
      return sGetFileDescriptorMethod;
    }

    @Override
    protected Bitmap decodeJPEGByteArrayAsPurgeable(
        CloseableReference<PooledByteBuffer> bytesRef,
        int length,
        BitmapFactory.Options options) {
      // Append the end-of-image marker only when the first length bytes lack it.
      byte[] suffix = endsWithEOI(bytesRef, length) ? null : EOI;
      return decodeFileDescriptorAsPurgeable(bytesRef, length, suffix, options);
    }

    @Override
    protected Bitmap decodeByteArrayAsPurgeable(
        CloseableReference<PooledByteBuffer> bytesRef,
        BitmapFactory.Options options) {
      // A full decode uses the whole buffer length and no suffix.
      return decodeFileDescriptorAsPurgeable(bytesRef, bytesRef.get().size(), null, options);
    }

    protected Bitmap decodeFileDescriptorAsPurgeable(
        CloseableReference<PooledByteBuffer> bytesRef,
        int length,
        byte[] suffix,
        BitmapFactory.Options options) {
      MemoryFile memoryFile = null;
      try {
        // Copying can throw IOException, which the catch below rethrows through
        // Throwables.propagate.
        memoryFile = copyToMemoryFile(bytesRef, length, suffix);
        FileDescriptor fileDescriptor = getMemoryFileDescriptor(memoryFile);
        // Both factories read from the same descriptor with the same options, so the purgeable
        // settings apply either way.
        Bitmap bitmap = mWebpSupportEnabled ? WebpSupportStatus.sWebpBitmapFactory.decodeFileDescriptor(
            fileDescriptor,
            null,
            options) : BitmapFactory.decodeFileDescriptor(
            fileDescriptor,
            null,
            options);
        // A null result from the decoder becomes a failure with this message.
        return Preconditions.checkNotNull(bitmap, "BitmapFactory returned null");
      } catch (IOException e) {
        throw Throwables.propagate(e);
      } finally {
        // The MemoryFile is closed on every path once it has been created.
        if (memoryFile != null) {
          memoryFile.close();
        }
      }
    }

  }
