// Stand-in for Google Mobile Ads (not served on Maven Central): told when a rewarded ad loads.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

	public void onRewardedAdLoaded() {
	}

	public void onRewardedAdFailedToLoad(int errorCode) {
	}
}
