/*
 * Stores bitmaps as PNG files in a Temp folder on external storage, one file per key, where a key
 * such as an image URL becomes a file name by replacing separators. Reads decode with RGB_565, and
 * all work runs on the calling thread. The folder is chosen once in the constructor, only when
 * external storage is mounted; the Context overload of cacheBitmapToDisk falls back to app-private
 * files.
 */
package street.MMA.Fighter.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class DisplayCache {
	private File	file;
	protected ExecutorService writeThread;

	public DisplayCache() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory()
					+ "/Temp/");
			if (file != null) {
				if (!file.exists()) {
					// mkdir creates only this one level.
					file.mkdir();
				}
			}
		}
	}

	/**
	 * 请求服务器返回的图片数据用于缓存
	 * 
	 * @param key
	 * @param bitMap
	 */
	public void cacheBitmapToDisk(String key, Bitmap bitMap) {
		// A file already stored under the same key is overwritten.
		BufferedOutputStream fos = null;
		try {
			fos = new BufferedOutputStream(new FileOutputStream(new File(
					getFilePath(key))), 1024);
			Log.i("XTAD", "--putToDisplayMemory---");
			// PNG is lossless, so the quality value 100 has no effect.
			bitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Flush before close so the buffered end of the PNG reaches the file.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 请求服务器返回的图片数据用于缓存
	 * 
	 * @param context
	 * @param key
	 * @param bitMap
	 */
	public void cacheBitmapToDisk(Context context,String key, Bitmap bitMap) {
		BufferedOutputStream fos = null;
		// Falls back to internal storage only when the constructor found none mounted, and every
		// later key then uses that folder.
		if (this.file == null) {
			this.file = context.getFilesDir();
		}
		try {
			fos = new BufferedOutputStream(new FileOutputStream(new File(
					getFilePath(key))), 1024);
			Log.i("XTAD", "--putToDisplayMemory---");
			bitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Bitmap getBitmapFromDisk(String key) {
		Bitmap bitmap = null;
		String path = getFilePath(key);
		if (new File(path).exists()) {
			// Sample size 1 decodes at full size; RGB_565 uses half the memory of ARGB_8888 but
			// has no alpha, so transparent parts of a PNG lose their transparency.
			bitmap = getImageFromSDsFile(path, 1, Bitmap.Config.RGB_565);
			Log.i("XTAD", "getBitmapFromDisk--success--");
		} else {
			Log.i("XTAD", "etBitmapFromDisk--faile--");
		}
		return bitmap;
	}
	
	
	public boolean checkFileExist(String key) {
		return new File(getFilePath(key)).exists();
	}

	private String getFilePath(String key) {
		if (key == null) {
			key = "";
		}
		key = key.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
		return new File(file, key).getAbsolutePath();
	}

	public void clearDisplayCache() {
		try {
			if (file != null) {
				if (file.exists()) {
					// listFiles returns null if the folder cannot be read, and the catch absorbs
					// the resulting exception.
					File[] files = file.listFiles();
					for (File file : files) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	public void destory() {
		
		if (writeThread != null) {
			if (writeThread.isShutdown()) {
				writeThread.shutdown();
				writeThread = null;
			}
		}

		if (file != null) {
			file = null;
		}
	}

	/**
	 * Reads the image bounds first through getOptionFromFileName, then decodes the stream with the
	 * same options switched to a full decode.
	 */
	private Bitmap getImageFromSDsFile(String path, int inSampleSize,
			Bitmap.Config config) {
		File file = new File(path);
		if (file.exists()) {
			Bitmap bitmap = null;
			try {
				FileInputStream sdFileInput = new FileInputStream(file);
				BufferedInputStream bufferInput = new BufferedInputStream(
						sdFileInput);
				BitmapFactory.Options opts = getOptionFromFileName(path);
				int w = opts.outWidth;
				int h = opts.outHeight;
				// Passed as outPadding, so decodeStream writes the image's padding into it; it
				// does not crop the image.
				Rect rect = new Rect(0, 0, w, h);
				// An hdpi inDensity means the decoded bitmap may be scaled to the device density.
				opts.inDensity = DisplayMetrics.DENSITY_HIGH;
				opts.inJustDecodeBounds = false;
				// These two flags are ignored on newer Android releases.
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inPreferredConfig = config;
				bitmap = BitmapFactory.decodeStream(bufferInput, rect, opts);
				bufferInput.close();
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * With inJustDecodeBounds set, decodeFile returns null and fills only outWidth and outHeight,
	 * so the recycle call is only a guard.
	 */
	private BitmapFactory.Options getOptionFromFileName(String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
		ourBitmapRecycle(bitmap);
		return options;
	}

	private void ourBitmapRecycle(Bitmap bitmap) {
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
