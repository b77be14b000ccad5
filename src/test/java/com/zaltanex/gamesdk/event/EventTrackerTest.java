/*
 * Tests EventTracker's batching of tracked events in EventStore and its upload to the local server
 * from ServerApiTest. Uploads are triggered by count or by age. Each test starts the server and
 * empties the store, then tracks events and polls until the server's answer has deleted them.
 */
package com.zaltanex.gamesdk.event;

import static org.junit.Assert.assertEquals;

import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.api.ServerApiTest;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    private EventStore store;

    @Before
    public void clear() {
        // The server address and port come from the system property set here, so the server must
        // start before any tracking.
        ServerApiTest.server();
        store = new EventStore(GameSdkApi.getContext());
        store.clearEvents();
    }

    private void track(int times) {
        for (int i = 0; i < times; i++) {
            EventTracker.track("level_end", Collections.singletonMap("level", "" + i));
        }
    }

    @Test
    public void uploadsAtThirtyAndAnswerDeletesThem() throws Exception {
        // Twenty-nine events stay stored even after a pause, so no upload happens below thirty.
        track(29);
        Thread.sleep(300);
        assertEquals(29, store.loadEvents().size());
        track(1);
        // The thirtieth event starts the upload, and the answer deletes all thirty events from the
        // store.
        ServerApiTest.await(() -> store.loadEvents().isEmpty());
    }

    @Test
    public void uploadsEarlyAfterHourOldEvent() throws Exception {
        // An event stored 61 minutes ago is more than an hour old, so a single new event is enough
        // to trigger an upload.
        store.saveEvent(new JSONObject().put("name", "old").put("time", System.currentTimeMillis() - 61 * 60 * 1000L).toString());
        track(1);
        ServerApiTest.await(() -> store.loadEvents().isEmpty());
    }
}
