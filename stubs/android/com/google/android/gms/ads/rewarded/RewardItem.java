// Stand-in for Google Mobile Ads (not served on Maven Central): the reward a video earns.
package com.google.android.gms.ads.rewarded;

/**
 * Has no getType or getAmount, unlike the SDK's.
 */
public interface RewardItem {
}
