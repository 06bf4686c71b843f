// Stand-in for Google Mobile Ads (not served on Maven Central): told what a shown rewarded ad does.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

	public void onRewardedAdOpened() {
	}

	public void onRewardedAdClosed() {
	}

	public void onUserEarnedReward(RewardItem reward) {
	}

	public void onRewardedAdFailedToShow(int errorCode) {
	}
}
