/*
 * Pushes data messages through FirebaseNotificationService and inspects what the
 * NotificationManager shadow recorded. A message posts only when its target fits the device, and a
 * field may list "|"-separated choices matched regardless of case, as "us" and "VALNEVIO" show.
 * keyCategory sets the tap intent: a market or web link for PLAYSTORE and BROWSER, and
 * DialogActivity with the message id and reply type for REPLY. COUPON, and a link that no app
 * resolves, post nothing.
 */
package com.valnevio.rich_notifications_sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;

import java.util.List;

public class FirebaseNotificationServiceTest extends PushTestBase {

    @Test
    public void matchingTargetPostsThePushedTitleAndText() throws Exception {
        deliver("m-1", "target", target("country", "FR|us", "affiliateId", "x|VALNEVIO"), "keyCategory", "REPLY",
                "keyNotificationTitle", "Hello", "keyNotificationText", "Like the new clock?");
        // The language "de" does not fit the device's "en", so m-2 posts nothing.
        deliver("m-2", "target", target("language", "de"), "keyCategory", "REPLY");

        List<Notification> posted = posted();
        assertEquals(1, posted.size());
        assertEquals("Hello", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Like the new clock?", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void categoryDecidesWhatTheTapOpens() throws Exception {
        Uri market = Uri.parse("market://details?id=com.some.game");
        Uri page = Uri.parse("https://offers.example/spring");
        // Without these registrations both links would be as unopenable as the "n" one.
        canOpen(market);
        canOpen(page);
        deliver("p", "target", target(), "keyCategory", "PLAYSTORE", "keyAppPackageName", "com.some.game");
        deliver("b", "target", target(), "keyCategory", "BROWSER", "keyUrl", page.toString());
        deliver("r", "target", target(), "keyCategory", "REPLY", "KeyNotificationReplyType", "CloseEnded");
        deliver("u", "target", target(), "keyCategory", "COUPON");
        // No app on the device opens this link, so nothing is posted.
        deliver("n", "target", target(), "keyCategory", "BROWSER", "keyUrl", "https://other.example/");

        List<Notification> posted = posted();
        // Five are delivered and three posted; the indices below follow delivery order: PLAYSTORE,
        // BROWSER, REPLY.
        assertEquals(3, posted.size());
        assertEquals(market, tapIntent(posted.get(0)).getData());
        assertEquals(page, tapIntent(posted.get(1)).getData());
        Intent reply = tapIntent(posted.get(2));
        assertEquals(DialogActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("r", reply.getStringExtra("keyPushMessageId"));
        assertEquals("CloseEnded", reply.getStringExtra("KeyNotificationReplyType"));
    }

    /**
     * Registers one viewer activity for ACTION_VIEW on exactly this uri, so only that link
     * resolves.
     */
    private void canOpen(Uri uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.viewer";
        info.activityInfo.name = "com.viewer.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), info);
    }
}
