// Stand-in for Google Mobile Ads (not served on Maven Central): there is no ad network to set up.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

	public static void initialize(Context context, String appId) {
		Log.i("Ads", "initialize " + appId);
	}
}
