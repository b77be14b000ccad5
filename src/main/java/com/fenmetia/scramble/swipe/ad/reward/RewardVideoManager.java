/*
 * Holds one adapter per supported SDK at fixed array indices and walks them in a configurable
 * priority order. loadAll rereads that order from preferences and loads every listed adapter.
 * isAnyReady and showAd use the order from the latest loadAll and pick the first ready adapter.
 */
package com.fenmetia.scramble.swipe.ad.reward;

import android.content.Context;
import android.content.SharedPreferences;

public class RewardVideoManager {

    /**
     * Indices of the Unity, AdMob and Facebook adapters, used when no order is stored.
     */
    public static final int[] defaultOrder = new int[] {
            1,
            4,
            5
    };

    private static RewardVideoManager instance;

    private RewardAdapter[] adapters;
    private RewardListener listener;
    private int[] order = defaultOrder; // each element is an index into adapters

    private SharedPreferences prefs;

    private RewardVideoManager(Context ctx, RewardListener rewardListener) {
        listener = rewardListener;
        // Slots 0, 2 and 3 are empty; adapterAt returns null for them, and callers skip nulls.
        adapters = new RewardAdapter[] {
                null,
                new UnityRewardAdapter(ctx, listener),
                null,
                null,
                new AdmobRewardAdapter(ctx, listener),
                new FacebookRewardAdapter(ctx, listener)
        };
        prefs = ctx.getApplicationContext().getSharedPreferences(
                "WordAce", Context.MODE_PRIVATE);
    }

    public static RewardVideoManager getInstance(Context ctx, RewardListener rewardListener) {
        // Arguments after the first call are ignored until reset.
        if (instance == null) {
            instance = new RewardVideoManager(ctx, rewardListener);
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    private void loadOrder() {
        // An empty or missing value falls back to defaultOrder.
        String choices = prefs.getString("video_choices", "");
        order = parseOrder(choices);
        if (order.length == 0) {
            order = defaultOrder;
        }
    }

    public void showAd() {
        RewardAdapter adapter = findReadyAdapter();
        if (adapter != null) {
            adapter.show();
        }
    }

    public boolean isAnyReady() {
        boolean ret = false;
        for (int id : order) {
            RewardAdapter adapter = adapterAt(id);
            if (adapter != null) {
                if (adapter.isReady()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public void loadAll() {
        loadOrder();
        for (int id : order) {
            RewardAdapter adapter = adapterAt(id);
            if (adapter != null) {
                adapter.load();
            }
        }
    }

    private RewardAdapter findReadyAdapter() {
        for (int id : order) {
            RewardAdapter adapter = adapterAt(id);
            if (adapter != null) {
                if (adapter.isReady()) {
                    return adapter;
                }
            }
        }
        return null;
    }

    private RewardAdapter adapterAt(int id) {
        // Out-of-range ids from the stored order are skipped rather than throwing.
        if (id >= 0 && id < adapters.length) {
            return adapters[id];
        }
        return null;
    }

    /**
     * Splits a comma list into ints, so "5,1" gives [5, 1] and an empty string gives an empty
     * array; a non-numeric piece, or one with spaces, throws NumberFormatException.
     */
    public static int[] parseOrder(String str) {
        int[] ret;
        if (str.length() > 0) {
            String[] splitId = str.split(",");
            ret = new int[splitId.length];
            for (int i = 0; i < splitId.length; ++i) {
                ret[i] = Integer.valueOf(splitId[i]);
            }
        } else {
            ret = new int[0];
        }
        return ret;
    }
}
