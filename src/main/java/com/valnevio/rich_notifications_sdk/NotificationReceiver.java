/*
 * Handles the inline reply broadcast from a REPLY notification. It reads the typed text from the
 * RemoteInput results and sends it with the push message id through Utils.sendReply. It then posts
 * a thank-you notification under the same id, replacing the notification that was answered.
 */
package com.valnevio.rich_notifications_sdk;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

/**
 * Class {@code NotificationReceiver} receives a broadcast signal and helps in processing the Intent triggered from Notification Reply
 * Submission.
 */

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        // The bundle is null when the broadcast carries no RemoteInput results, and then nothing
        // is sent and the notification is left as it is.
        if (remoteInput != null) {
            String pushMessageId = intent.getStringExtra("keyPushMessageId");
            // This key must match the RemoteInput key that FirebaseNotificationService builds, and
            // a missing reply is sent as an empty string.
            CharSequence reply = remoteInput.getCharSequence("NotificationReply");
            Utils.sendReply(pushMessageId, reply != null ? reply.toString() : "");

            NotificationCompat.Builder repliedNotification =
                    new NotificationCompat.Builder(context,
                            context.getResources().getString(R.string.notification_channel_id))
                            .setSmallIcon(android.R.drawable.ic_menu_info_details)
                            .setContentTitle(context.getString(R.string.thank_you_for_review));

            NotificationManager notificationManager =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                int notificationId = intent.getIntExtra("notificationId", -1);
                // A missing id reads as -1, in which case the reply is still sent but no
                // notification is replaced.
                if (notificationId != -1) {
                    notificationManager.notify(notificationId, repliedNotification.build());
                }
            }
        }
    }

}
