/*
 * Checks that by the time a test runs, the log already shows the topic subscription and its
 * success, and that a token refresh replaces the stored FCM token.
 */
package com.valnevio.rich_notifications_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RichNotificationsSdkTest extends PushTestBase {

    @Test
    public void initializeSubscribesTopicAndKeepsTheNewToken() {
        assertTrue(LOG.contains("Topic: nimbus"));
        assertTrue(LOG.contains("onComplete: Firebase messaging subscription success"));
        Robolectric.setupService(FirebaseNotificationService.class).onNewToken("refreshed-token");
        assertEquals("refreshed-token", RichNotificationsSdk.getFcmToken());
    }
}
