// Stand-in for the mobile ads service's rewarded video ad: a type only.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
}
