// Stand-in for Google Mobile Ads (not served on Maven Central): the interstitial's listener.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
