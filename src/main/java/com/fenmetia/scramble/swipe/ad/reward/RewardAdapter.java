/*
 * Common base holding a load-in-flight flag and retry count shared with subclasses.
 */
package com.fenmetia.scramble.swipe.ad.reward;

public abstract class RewardAdapter {
    boolean loading = false;
    int retryCount = 0;
    abstract boolean isReady();
    abstract void show();
    abstract void load();
}
