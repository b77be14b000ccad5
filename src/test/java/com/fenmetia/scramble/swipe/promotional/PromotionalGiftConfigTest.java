/*
 * Tests that PromotionalGiftConfig.getPromotionalGiftConfig sends a key's gift value to the game.
 * giftMessages asks for one key from a resumed Activity and idles the main looper so the answer is
 * delivered. It then collects the UnityPlayer log lines mentioning OnGetPromotionalGiftConfig,
 * which is where the message to the game shows up.
 */
package com.fenmetia.scramble.swipe.promotional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PromotionalGiftConfigTest {

    private List<String> giftMessages(String key) {
        // setup() takes the activity through create, start and resume before the request is made.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromotionalGiftConfig.getPromotionalGiftConfig(activity, key);
        // Idling runs the main-thread delivery of the answer. Without it the log would still be
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg)
                .filter(m -> m.contains("OnGetPromotionalGiftConfig")).collect(Collectors.toList());
    }

    @Test
    public void giftValueIsSentToTheGame() {
        List<String> sent = giftMessages("gift");
        assertEquals(1, sent.size());
        // The message goes to "Main" with the method name and then "key,value". The value here is
        // a JSON object whose first field is "pack": "starter".
        assertTrue(sent.get(0), sent.get(0).contains("Main OnGetPromotionalGiftConfig gift,{\"pack\":\"starter\""));
    }

    @Test
    public void keyTheServiceLacksSendsNothing() {
        // A key the service does not return sends no message at all, not even an empty one.
        assertTrue(giftMessages("no_such_key").isEmpty());
    }
}
