// Stand-in for Google Mobile Ads (not served on Maven Central), with no network: loadAd makes the
// video loaded and tells the callback; show logs the ad unit under the tag "Ads", unloads it and
// tells the callback it opened, earned its reward and closed. As with the real one, a shown ad is
// used up: loading it again fails.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
	private final String adUnitId;
	private boolean loaded;
	private boolean shown;

	public RewardedAd(Context context, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
		if (shown) {
			callback.onRewardedAdFailedToLoad(0);
			return;
		}
		loaded = true;
		callback.onRewardedAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Rewards even unloaded; the SDK calls onRewardedAdFailedToShow instead.
	 */
	public void show(Activity activity, RewardedAdCallback callback) {
		Log.i("Ads", "rewarded shown " + adUnitId);
		loaded = false;
		shown = true;
		callback.onRewardedAdOpened();
		callback.onUserEarnedReward(new RewardItem() {
		});
		callback.onRewardedAdClosed();
	}
}
