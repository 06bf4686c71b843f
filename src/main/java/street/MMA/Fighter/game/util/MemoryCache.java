/*
 * Keeps bitmaps in a concurrent map of soft references keyed by URL, so the garbage collector may
 * drop any bitmap under memory pressure. A lookup that finds a cleared reference removes that
 * entry.
 */
package street.MMA.Fighter.game.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache{
	
	protected int LruCacheSize = 14;   // 用于计算缓存初始容量
	
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache;
	
	public MemoryCache(){
		// 14 / 2 = 7 is only the map's starting capacity; the map grows without limit.
		mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
				LruCacheSize / 2);
	}


	/**
	 * 根据请求，和请求返回的数据进行软引用缓存
	 * 
	 * @param key
	 * @param bitMap
	 */
	public void cacheBitmapToMemory(String key, Bitmap bitMap) {
		// The first write wins: a present key keeps its old reference, even a cleared one, until
		// getBitmapFromMemory removes it.
		if (!mSoftBitmapCache.containsKey(key)) {
			Log.i("XTAD", "--putToCacheMemory---");
			mSoftBitmapCache.put(key,
					new SoftReference<Bitmap>(bitMap));
		}
	}

	public Bitmap getBitmapFromMemory(String key) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> softReference = mSoftBitmapCache.get(key);
		if (softReference != null) {
			bitmap = softReference.get();
			if (bitmap != null) {
				Log.i("XTAD", "-getFromCacheMemory--success-");
				return bitmap;
			} else {
				mSoftBitmapCache.remove(key);
			}
		} 
		return bitmap;
	}

	public void clearCache() {
		if (mSoftBitmapCache != null) {
			mSoftBitmapCache.clear();
		}
	}
	
}
