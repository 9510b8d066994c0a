package com.valnevio.rich_notifications_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RichNotificationsSdkTest extends PushTestBase {

    @Test
    public void initializeSubscribesTopicStoresAppAndKeepsToken() {
        assertTrue(LOG.contains("Topic: nimbus"));
        assertTrue(LOG.contains("onComplete: Firebase messaging subscription success"));
        assertEquals(app.getPackageName(), SdkPreferences.getApplicationId());
        assertEquals(3, Utils.getPushApiVersion());
        // setConfig fetched the token, as no token was stored
        assertTrue(RichNotificationsSdk.getFcmToken().startsWith("standin-"));

        Robolectric.setupService(FirebaseNotificationService.class).onNewToken("refreshed-token");
        assertEquals("refreshed-token", RichNotificationsSdk.getFcmToken());
    }
}
