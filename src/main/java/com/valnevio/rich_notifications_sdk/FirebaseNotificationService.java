package com.valnevio.rich_notifications_sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import lib.logging.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives FCM messages, drops those whose "target" does not fit this device and app, and posts a
 * notification whose tap action depends on "keyCategory".
 */
public class FirebaseNotificationService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Logger.info("Refreshed token: %s", token);
        // A refreshed token replaces the stored one.
        SdkPreferences.setToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.info("From: %s", remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.info("Message data payload: %s", remoteMessage.getData());
            Map<String, String> payloadData = remoteMessage.getData();
            String strTarget = payloadData.get("target");
            if (TargetValidator.isValidTarget(strTarget)) {
                // Each notification gets a new id, so earlier notifications are not replaced.
                int notificationId = Utils.nextNotificationId();
                // No notification is posted if the category is missing or unknown, or if no app
                // can open the link.
                if (getCategoryIntent(notificationId, payloadData, remoteMessage.getMessageId()) != null) {
                    showNotification(notificationId, payloadData, getCategoryIntent(notificationId, payloadData, remoteMessage.getMessageId()), remoteMessage.getMessageId());
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.info("Message Notification Body: %s", remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Displays Notification in Top Drawer
     *
     * @param notificationId    notification Id
     * @param data              payload data sent by the server
     * @param pendingIntent     intent with action to be taken
     * @param pushMessageId     unique id of notification message
     */
    private void showNotification(int notificationId, Map<String, String> data, PendingIntent pendingIntent, String pushMessageId) {

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                        .setSmallIcon(R.drawable.ic_stat_notification_icon)
                        .setContentTitle(data.get("keyNotificationTitle"))
                        .setContentText(data.get("keyNotificationText"))
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setContentIntent(pendingIntent);

        // keyCategory is non-null here, because getCategoryIntent returns null when it is missing.
        if (data.get("keyCategory").equalsIgnoreCase("REPLY")) {
            Intent replyDialogActivityIntent = new Intent(getApplicationContext(), DialogActivity.class);
            replyDialogActivityIntent.putExtra("keyIntentReply", 101);
            replyDialogActivityIntent.putExtra("keyPushMessageId", pushMessageId);
            replyDialogActivityIntent.putExtra("KeyNotificationReplyType", data.get("KeyNotificationReplyType"));
            replyDialogActivityIntent.putExtra("keyNotificationText", data.get("keyNotificationText"));
            // NO_HISTORY keeps the dialog activity out of the back stack once the user leaves it.
            replyDialogActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // The notification id is the request code, so FLAG_CANCEL_CURRENT replaces only this
            // notification's tap intent and a later REPLY notification leaves it in force.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    this, notificationId, replyDialogActivityIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT
            );
            notificationBuilder.setContentIntent(resultPendingIntent);

            // Inline reply needs API 24. Older devices only get the tap-to-dialog path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Reply Action for Android Nougat and above
                // Key for the string that's delivered in the action's intent.
                String KEY_TEXT_REPLY = "NotificationReply";
                RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY)
                        .setLabel(getString(R.string.notification_label_comments))
                        .build();
                // The action reuses the broadcast intent from getCategoryIntent, so typed text
                // reaches NotificationReceiver.
                NotificationCompat.Action replyAction =
                        new NotificationCompat.Action.Builder(R.drawable.ic_stat_notification_icon,
                                getString(R.string.notification_reply_title), pendingIntent)
                                .addRemoteInput(remoteInput)
                                .setAllowGeneratedReplies(true)
                                .build();
                notificationBuilder.addAction(replyAction);
            }
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Channels are required from API 26. Creating a channel whose id already exists does
            // not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = getString(R.string.notification_channel_id);
                String channeName = getString(R.string.notification_channel_name);

                NotificationChannel channel = new NotificationChannel(channelId, channeName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // Display Notification
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Returns the intent to be performed when user taps on notification.
     *
     * @param notificationId    notification ID
     * @param data              Notification Payload
     * @param pushMessageId     unique id of notification message
     * @return  PendingIntent
     */
    private PendingIntent getCategoryIntent(int notificationId, Map<String, String> data, String pushMessageId) {
        String category = data.get("keyCategory");

        if (category == null) {
            return null;
        }

        // Matching is case-sensitive here, so only an exact "REPLY" produces an intent, even
        // though showNotification compares ignoring case.
        switch (category) {
            case "PLAYSTORE":
                return getActivityPendingIntent(Utils.getPlayStoreIntent(this, data.get("keyAppPackageName")));
            case "BROWSER":
                return getActivityPendingIntent(Utils.getBrowserIntent(data.get("keyUrl")));
            case "REPLY":
                // The notificationId travels with the broadcast so the receiver can replace the
                // same notification after a reply.
                Intent replyIntent = new Intent(getApplicationContext(), NotificationReceiver.class);
                replyIntent.putExtra("notificationId", notificationId);
                replyIntent.putExtra("keyIntentReply", 101);
                replyIntent.putExtra("keyPushMessageId", pushMessageId);
                return getBroadcastPendingIntent(replyIntent);
            default:
                Logger.info("getCategoryIntent: No category found");
                return null;
        }
    }

    /***
     * Creates pending intent using broadcast receiver to receive intent published by application.
     * @param intent Intent to be broadcasted by application.
     * @return PendingIntent
     */
    private PendingIntent getBroadcastPendingIntent(Intent intent) {
        // Each notification's reply broadcast has its notificationId as request code, so
        // FLAG_UPDATE_CURRENT never overwrites the extras of another notification's reply.
        return PendingIntent.getBroadcast(getApplicationContext(), intent.getIntExtra("notificationId", 101), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * @param intent Intent to be added in PendingIntent to be launched.
     * @return Returns PendingIntent to be launched.
     */
    private PendingIntent getActivityPendingIntent(Intent intent) {
        // A null intent means the target intent could not be built.
        if (intent == null) {
            return null;
        }

        // Verify it resolves
        PackageManager packageManager = getBaseContext().getPackageManager();
        if (intent.resolveActivity(packageManager) == null) {
            Logger.warn("No play store or browser app found on device");
            return null;
        }

        // FLAG_ONE_SHOT lets each tap intent fire once. All activity intents share request code 0.
        return PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }
}
