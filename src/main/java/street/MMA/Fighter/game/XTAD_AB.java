/*
 * Declares the start, stop and showDialog life cycle and holds the queue, context, loader and list
 * URLs that XTAD sets in its constructor.
 */
package street.MMA.Fighter.game;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public abstract  class XTAD_AB {
	
	
	protected RequestQueue mRequestQueue;
	protected static ImageLoader imageLoader;
	public  Context mContext;
	
	public static String URL_NEW;
	public static String URL_ALL;
	
	public abstract void start();
	
	public abstract void stop();
	
	public abstract void showDialog();
	
}
