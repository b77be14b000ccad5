/*
 * Callbacks that adapters use to report ready, start, close and error, each tagged with the
 * adapter's index in the manager.
 */
package com.fenmetia.scramble.swipe.ad.reward;

import android.support.annotation.Nullable;

public interface RewardListener {
    void onVideoReady(int adapter, @Nullable String placementId);

    void onVideoClosed(boolean reward, int adapter, @Nullable String placementId);

    void onVideoStart(int adapter, @Nullable String placementId);

    void onVideoError(int adapter, String errorMsg);
}
