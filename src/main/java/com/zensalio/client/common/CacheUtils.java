/*
 * Measures and deletes cached jpg and png images on Android storage. getCacheSize and
 * clearAllCache walk the same directories: the app's internal cache and files directories, the
 * external cache when storage is mounted, three image loader cache directories, and any extra
 * paths. Sizing goes through the recursive getDirSize and then formatSize. Clearing goes through
 * the recursive, private deleteImages. No state is kept between calls.
 */
package com.zensalio.client.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

	// --------------------------------------获取app缓存大小

	/**
	 * 获取文件夹(含子文件夹)中jpg、png文件的大小
	 * 
	 * @param file
	 *            File实例
	 * @return long 单位为字节
	 */
	public static long getDirSize(File file) {
		long size = 0;
		try {
			// A null file or a null listing (the path is not a directory or cannot be read) throws
			// here and lands in the catch, so the method returns 0.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				File temp = fileList[i];
				String fileName = temp.getName().toLowerCase();
				if (temp.isDirectory()) {
					// Counts subdirectories recursively, as deleteImages clears them.
					size = size + getDirSize(temp);
				} else if (fileName.endsWith("jpg")||fileName.endsWith("png")) {
					// Matching uses the lower-cased name's ending, so photo.JPG counts as well,
					// and all other files add nothing.
					size = size + temp.length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 格式化单位
	 * 
	 * @param size
	 * @return
	 */
	public static String formatSize(double size) {
		// Each step divides by 1024, and the first unit whose value stays below 1 of the next unit
		// is used, rounded half up to two places. For example, 1536 bytes gives kiloByte 1.5 and
		// megaByte about 0.0015, so the result is 1.50KB.
		double kiloByte = size / 1024;
		// Zero is reported as 0MB rather than in bytes.
		if (size == 0) {
			return "0MB";
		}
		if (kiloByte < 1) {
			// Below 1024 the double is printed as is, so 500 becomes 500.0Byte with no rounding.
			return size + "Byte";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Going through Double.toString makes the rounding work on the printed decimal form
			// rather than on the exact binary value.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+ "TB";
	}

	/**
	 * 清除本应用内部缓存目录中的图片
	 * 
	 * @param context
	 */
	public static void clearCacheImages(Context context) {
		deleteImages(context.getCacheDir());
	}

	/**
	 * 清除以下目录中的jpg、png文件：
	 * 本应用内部缓存(/data/data/com.xxx.xxx/cache)
	 * 本应用文件目录(/data/data/com.xxx.xxx/files)
	 * 外部缓存(/mnt/sdcard/android/data/com.xxx.xxx/cache)
	 * universalimageloader的缓存目录及imageloader/Cache
	 * 以及paths指定的目录
	 * @param context
	 */
	public static void clearAllCache(Context context,String ...paths) {
		// The internal cache, external cache and files directories are cleared first, then the
		// image loader directories, then each extra path; a null paths array skips the last step.
		clearCacheImages(context);
		clearExternalImages(context);
		clearFilesImages(context);

		deleteImages(com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(context));
		deleteImages(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context));
		deleteImages(com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(
						context.getApplicationContext(), "imageloader/Cache"));
		if(paths!=null){
			for(String path:paths){
				clearImagesAt(path);
			}
		}
	}
	
	/**
	 * 删除指定目录下的jpg、png文件
	 * @param path
	 */
	public static void clearImagesAt(String path){
		File directory=new File(path);
		deleteImages(directory);
	}

	/**
	 * 获取缓存大小，统计以下目录中的jpg、png文件：<br>
	 * 本应用内部缓存(/data/data/com.xxx.xxx/cache)<br>
	 * 外部缓存(/mnt/sdcard/android/data/com.xxx.xxx/cache)<br>
	 * 本应用文件目录(/data/data/com.xxx.xxx/files)<br>
	 * universalimageloader的缓存目录及imageloader/Cache<br>
	 * 以及paths指定的目录
	 * 
	 * @param context
	 *            Context
	 * @return String
	 */
	public static String getCacheSize(Context context,String ...paths) {
		long size = 0;
		try {
			// getDirSize swallows its own errors, so one unreadable directory adds 0 instead of
			// failing the whole count.
			size = getDirSize(context.getCacheDir());
			// The external cache is counted only when storage reports MEDIA_MOUNTED, the same test
			// clearExternalImages uses.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				size += getDirSize(context.getExternalCacheDir());
			}
			size+= getDirSize(context.getFilesDir());
			size+= getDirSize(com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(context));
			size+= getDirSize(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context));
			size+= getDirSize(com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(
					context.getApplicationContext(), "imageloader/Cache"));
			if(paths==null){
				return formatSize(size);
			}
			for(String path:paths){
				File file= new File(path);
				size+=getDirSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatSize(size);
	}

	/**
	 * 清除本应用文件目录(/data/data/com.xxx.xxx/files)中的图片
	 * 
	 * @param context
	 */
	public static void clearFilesImages(Context context) {
		deleteImages(context.getFilesDir());
	}

	/**
	 * 删除指定目录下(含子目录)所有jpg或png文件
	 * 
	 * @param file
	 */
	private static void deleteImages(File file) {
		// Null, missing and non-directory arguments return quietly, so callers can pass
		// getExternalCacheDir results or arbitrary paths.
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		File files[] = file.listFiles();
		for (File f : files) {
			String fileName = f.getName().toLowerCase();
			// Subdirectories are emptied of images first. A directory is then passed to delete
			// only if its own name ends in jpg or png, and File.delete removes it only when it is
			// empty.
			if(f.isDirectory())deleteImages(f);
			if(fileName.endsWith("jpg")||fileName.endsWith("png"))f.delete();
		}
	}

	/**
	 * 清除外部缓存(/mnt/sdcard/android/data/com.xxx.xxx/cache)中的图片
	 * 
	 * @param context
	 */
	public static void clearExternalImages(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			deleteImages(context.getExternalCacheDir());
		}
	}

}
