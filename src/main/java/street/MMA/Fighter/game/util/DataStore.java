/*
 * Saves and reads the raw new and all list JSON and an int position in the private "json"
 * preferences file. Each store uses commit(), which writes synchronously on the calling thread.
 */
package street.MMA.Fighter.game.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStore {
	private static final String	NAME	= "json";
	private static final String NEW = "new";
	private static final String ALL = "all";
	private static final String	POSITION="position";

	public static void storeNewJsonString(Context mContext, String newJson) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(NEW, newJson);
		editor.commit();
	}

	public static String getNewJsonString(Context mContext) {
		SharedPreferences appInfo = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// Returns "" when nothing was stored, which getAllJsonString does as well.
		return appInfo.getString(NEW, "");
	}
	
	public static void storeAllJsonString(Context mContext, String allJson) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(ALL, allJson);
		editor.commit();
	}

	public static String getAllJsonString(Context mContext) {
		SharedPreferences appInfo = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return appInfo.getString(ALL, "");
	}
	
	
	
	public static int getShowPosition(Context mContext) {
		SharedPreferences appInfo = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// Returns 0 when no position was stored yet.
		return appInfo.getInt(POSITION, 0);
	}
	
	public static void storeShowPosition(Context mContext,int position) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE).edit();
		editor.putInt(POSITION, position);
		editor.commit();
	}
	
}
