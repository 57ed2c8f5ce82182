/*
 * Stand-in for Google Mobile Ads, which is not served here. No ad server is reachable: every load
 * answers no fill unless a test turns fill on with MobileAds.setRellenoParaPruebas.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
