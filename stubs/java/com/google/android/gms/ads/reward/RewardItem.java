// Stand-in for Google Mobile Ads' reward of a watched video (no members are read by the app).
package com.google.android.gms.ads.reward;

public class RewardItem {
}
