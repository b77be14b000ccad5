/*
 * Tests the daily subscription check that MainProcessService runs at local midnight. Each case
 * points the store's billing bind intent at PlayStoreStandIn and marks one subscription as owned.
 * It then starts the service and lets the main looper run until just after the next 00:00. Finally
 * it reads "unsubscribe_recent_time" from the "WordAce" preferences. A value above zero means the
 * owned subscription was not the one the check accepts. Zero means it was the one
 * WordEntry.getWord(11) returns.
 */
package com.fenmetia.scramble.swipe.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.vending.billing.PlayStoreStandIn;
import com.fenmetia.scramble.swipe.daemon.MainProcessService;
import com.fenmetia.scramble.swipe.network.SdkInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionCheckTest {

    /** Runs the service until just after the daily check at hour 0; returns the stored unsubscribe time. */
    private long dailyCheck(String ownedSubscription) {
        Application app = RuntimeEnvironment.getApplication();
        // Binding the billing action restricted to the store package must resolve to something, or
        // the service's bind finds no component; here it reaches PlayStoreStandIn.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PlayStoreStandIn.class.getName()), new PlayStoreStandIn());
        PlayStoreStandIn.own("subs", ownedSubscription);
        // startCommand is what schedules the daily check, so create alone would leave nothing
        // queued for the looper to run.
        Robolectric.buildService(MainProcessService.class).create().startCommand(0, 1);
        // getDelayUntilHour(0) is the wait until the next local 00:00. The extra 3000 ms lets the
        // check run before the preference is read.
        ShadowLooper.idleMainLooper(SdkInitializer.getDelayUntilHour(0) + 3000, TimeUnit.MILLISECONDS);
        SharedPreferences pref = app.getSharedPreferences("WordAce", 0);
        // A default of 0 lets an absent key and an explicit zero look the same, which is what the
        // second test relies on.
        return pref.getLong("unsubscribe_recent_time", 0);
    }

    @Test
    public void withoutDiamondSubscriptionStoresUnsubscribeTime() {
        assertTrue(dailyCheck("com.fenmetia.scramble.swipe_other_monthly") > 0);
    }

    @Test
    public void diamondSubscriptionKeepsNoUnsubscribeTime() {
        assertEquals(0, dailyCheck(WordEntry.getWord(11)));
    }
}
