/*
 * Fetches two JSON lists of promoted apps, the new list and the all list, through a Volley queue.
 * It keeps only entries whose package is not installed and saves the raw JSON to preferences.
 * start() issues both requests. When the new list arrives and isDownNewAtStart is set, mHandler
 * downloads the first entry's picture to disk and then calls the resultForDown listener.
 * showDialog() refills empty lists from the saved JSON before opening Dialog_Enter. The lists are
 * static, so every instance and the dialog share them, and stop() cancels requests and empties
 * caches and lists.
 */
package street.MMA.Fighter.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import street.MMA.Fighter.game.bean.App;
import street.MMA.Fighter.game.util.DataStore;
import street.MMA.Fighter.game.util.DisplayCache;
import street.MMA.Fighter.game.util.MemoryCache;
import street.MMA.Fighter.game.util.PackageUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

public class XTAD extends XTAD_AB {
	private static final String	TAG       = "XTAD";

	/**
	 * Read on every image lookup, so changing it with setCacheDisplay affects later requests
	 * without rebuilding the loader.
	 */
	protected boolean			isCacheDisplay			= true;									// 开启disk缓存
	protected boolean			isCacheMemory			= false;									// 开启内存缓存

	/**
	 * When true, a fresh new list triggers the first-picture download and then resultForDown;
	 * isDownAllAtStart does the same for the all list.
	 */
	private boolean				isDownNewAtStart			= true;									// 初始化后进行更新
	private boolean				isDownAllAtStart		= false;									// 初始化后进行更新

	/**
	 * Passed with each list request so the shared response code knows which static list and which
	 * preference key to fill.
	 */
	private static final String	NEW_TAG	= "new";
	private static final String	ALL_TAG	= "all";

	/** 本地新游戏 **/
	public static ArrayList<App> apps_new;
	/** 本地全部游戏 **/
	public static ArrayList<App> apps_all;
	

	/**
	 * Told once the first picture of a list is on disk; if null, the download still runs but
	 * nobody is notified.
	 */
	private resultForDown resultForDown;

	private ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
		@Override
		public Bitmap getBitmap(String url) {
			Bitmap bitmap=null;
			url=url.replace("#W0#H0", "").trim();
			if (isCacheMemory) {
				synchronized (cache) {
					bitmap=cache.getBitmapFromMemory(url);
					if (bitmap!= null){
						return bitmap;
					}
				}
			} 
			if (isCacheDisplay){
				synchronized (displayCache) {
					bitmap=displayCache.getBitmapFromDisk(url);
					// The memory copy is made only when memory caching is on, so the next lookup
					// skips the disk decode.
					if (isCacheMemory&&bitmap!=null){
						cache.cacheBitmapToMemory(url, bitmap);
					}
				}
			} 
			return bitmap;
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			url=url.replace("#W0#H0", "").trim();
			Log.i(TAG, "-putBitmap-url="+url);
			if (isCacheMemory) {
				cache.cacheBitmapToMemory(url, bitmap);
			}
			if (isCacheDisplay){
				// Skips rewriting a picture already on disk, such as one saved by mHandler's
				// first-picture download.
				if (!displayCache.checkFileExist(url)) {
					displayCache.cacheBitmapToDisk(url, bitmap);
				} 
			}
		}

	};
	private MemoryCache cache;
	private DisplayCache displayCache;

	/**
	 * Both URLs go into static fields of XTAD_AB, and the lists and imageLoader are static too, so
	 * a second instance replaces them for all users.
	 */
	public XTAD(Context mContext, String newUrl, String allUrl) {
		URL_NEW = newUrl;
		URL_ALL = allUrl;
		this.mContext = mContext;
		displayCache = new DisplayCache();
		mRequestQueue = Volley.newRequestQueue(mContext);
		imageLoader = new ImageLoader(mRequestQueue, imageCache);
		// Created after the loader, but imageCache reads this field only on a lookup, and no
		// request runs before the constructor ends.
		cache = new MemoryCache();
		apps_new = new ArrayList<App>();
		apps_all = new ArrayList<App>();

	}

	/**
	 * The dialog opens at once; the reload from preferences covers lists that no network response
	 * has filled yet. If nothing was saved, filterPack finds no apps and the lists stay empty.
	 */
	@Override
	public void showDialog() {

		// A null list (set through setApps_new or setApps_all) skips the reload.
		if (apps_new == null || apps_new.size() == 0) {
			String newJSON = DataStore.getNewJsonString(mContext);
			if (apps_new != null) {
				apps_new.clear();
				filterPack(newJSON, apps_new);
			}
		}
		if (apps_all == null || apps_all.size() == 0) {
			String allJSON = DataStore.getAllJsonString(mContext);
			if (apps_all != null) {
				apps_all.clear();
				filterPack(allJSON, apps_all);
			}
		}

		Intent intent = new Intent(mContext, Dialog_Enter.class);
		// NEW_TASK is required because mContext may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * The two requests run in parallel and may finish in either order; each response fills only
	 * its own list.
	 */
	public void start() {
		getJsonString(URL_NEW, NEW_TAG);
		getJsonString(URL_ALL, ALL_TAG);
	}

	public void stop() {
		if (mRequestQueue != null) {
			// Cancels every request of this plug-in's queue: the lists, the first picture and the
			// image loader's pictures.
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
		if (cache != null) {
			cache.clearCache();
		}

		// Only the folder reference is dropped; files already written stay on storage.
		if (displayCache != null) {
			displayCache.destory();
		}
		// Since the lists are static, this also empties what other instances and the dialog see.
		if (apps_new != null) {
			apps_new.clear();
		}
		if (apps_all != null) {
			apps_all.clear();
		}
	}

	/**
	 * Only the first app's picture matters here. If it is already on disk, the listener fires at
	 * once; otherwise it is downloaded at full size (0, 0 limits) and the listener fires after the
	 * save. A failed download does not call loadFinsh.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The message carries the static list itself, so a clear() that runs before this
			// handler leaves it empty and nothing happens.
			ArrayList<App> mList = (ArrayList<App>) msg.obj;
			if (mList != null && mList.size() != 0) {
				final App app = mList.get(0);
				if (displayCache.checkFileExist(app.getImg())) {
					if (resultForDown != null) {
						resultForDown.loadFinsh();
					}
				} else {
					ImageRequest iImageRequest = new ImageRequest(app.getImg(),
							new Response.Listener<Bitmap>() {

								@Override
								public void onResponse(Bitmap response) {
									Log.i(TAG, response + "--onResponse---"
											+ app.getImg());
									// With disk caching off, the picture is not kept, yet the
									// listener still fires.
									if (isCacheDisplay) {
										displayCache.cacheBitmapToDisk(
												app.getImg(), response);
									}

									if (resultForDown != null) {
										resultForDown.loadFinsh();
									}
								}
							}, 0, 0, null, null);
					mRequestQueue.add(iImageRequest);
					mRequestQueue.start();
				}
			}

		};
	};

	/**
	 * Fetches one list as a JSON array; Volley delivers the response on the main thread. On
	 * success it refills the matching static list, stores the unfiltered array, and may post the
	 * list to mHandler.
	 */
	private void getJsonString(final String url, final String listTag) {

		JsonArrayRequest mJsonRequest = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					public void onResponse(JSONArray arrays) {
						Log.i(TAG, "--getJsonString--Success--"
								+ arrays.toString());
						try {
							Gson gson = new Gson();
							if (listTag.equals(NEW_TAG)) {
								// The list is cleared before it is refilled, so a response with no
								// uninstalled apps leaves it empty.
								apps_new.clear();
								filterPack(arrays.toString(), apps_new);
								Log.i(TAG,
										"new Apps_new:" + gson.toJson(apps_new));
								// The unfiltered array is stored, so showDialog filters again
								// against whatever is installed at that later time.
								DataStore.storeNewJsonString(mContext,
										arrays.toString());
								if (isDownNewAtStart) {
									mHandler.obtainMessage(0, apps_new)
											.sendToTarget();
								}

							}

							if (listTag.equals(ALL_TAG)) {
								apps_all.clear();
								filterPack(arrays.toString(), apps_all);
								DataStore.storeAllJsonString(mContext,
										arrays.toString());
								if (isDownAllAtStart) {
									mHandler.obtainMessage(0, apps_all)
											.sendToTarget();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};

				}, new Response.ErrorListener() {
					// Errors are only logged, and the list and saved JSON stay as they were.
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, url + "----getJsonString--error-----"
								+ error.toString());
					}
				});
		mRequestQueue.add(mJsonRequest);
		mRequestQueue.start();
	}

	/**
	 * Implemented by the caller to learn that the first picture of a list is on disk.
	 */
	public interface resultForDown {
		public void loadFinsh();
	}

	public resultForDown getResultForDown() {
		return resultForDown;
	}

	public void setResultForDown(resultForDown loadfinishListener) {
		this.resultForDown = loadfinishListener;
	}

	public void filterPack(String dataStr, ArrayList<App> apps) {
		Gson gson = new Gson();
		try {
			ArrayList<App> tempApps = gson.fromJson(dataStr,
					new TypeToken<List<App>>() {
					}.getType());
			if (tempApps != null) {
				for (App app : tempApps) {
					String url = app.getUrl();
					String packageName = url.substring(url.lastIndexOf("=")+1, url.length());
					Log.i(TAG, packageName);
					if (packageName.equals("com.do.Captain")
							|| packageName.equals("a.x.c")) {
						continue;
					}
					if (!PackageUtil.checkPackageExit(mContext, packageName)) {
						Log.i(TAG, "addPackage:" + packageName);
						apps.add(app);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isCacheDisplay() {
		return isCacheDisplay;
	}

	public void setCacheDisplay(boolean isCacheDisplay) {
		this.isCacheDisplay = isCacheDisplay;
	}

	public boolean isCacheMemory() {
		return isCacheMemory;
	}

	public void setCacheMemory(boolean isCacheMemory) {
		this.isCacheMemory = isCacheMemory;
	}

	public boolean isDownNewAtStart() {
		return isDownNewAtStart;
	}

	/**
	 * Takes effect for the next new-list response; a list already handled is not posted again.
	 */
	public void setDownNewAtStart(boolean isDownNewAtStart) {
		this.isDownNewAtStart = isDownNewAtStart;
	}

	public boolean isDownAllAtStart() {
		return isDownAllAtStart;
	}

	public void setDownAllAtStart(boolean isDownAllAtStart) {
		this.isDownAllAtStart = isDownAllAtStart;
	}

	public ArrayList<App> getApps_new() {
		return apps_new;
	}

	public void setApps_new(ArrayList<App> apps_new) {
		XTAD.apps_new = apps_new;
	}

	public ArrayList<App> getApps_all() {
		return apps_all;
	}

	public void setApps_all(ArrayList<App> apps_all) {
		XTAD.apps_all = apps_all;
	}

}
