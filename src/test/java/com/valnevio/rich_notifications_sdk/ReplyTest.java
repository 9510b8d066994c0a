/*
 * Checks the three ways a REPLY push is answered: a yes/no dialog, a free-text dialog, and inline
 * text typed into the notification. Each test posts two REPLY notifications and answers the first.
 * It then confirms through awaitReply that the backend got that message's id, the answer, the
 * SDK's token and the package name. The second notification shows that the answer is tied to the
 * tapped message, not the latest one.
 */
package com.valnevio.rich_notifications_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.valnevio.standin.ReplyHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ReplyTest extends PushTestBase {

    /** Posts a REPLY push, then another, and opens the first one's dialog through its tap intent. */
    private DialogActivity openReplyDialog(String replyType) throws Exception {
        deliver("m-7", "target", target(), "keyCategory", "REPLY", "keyNotificationText", "Like it?",
                "KeyNotificationReplyType", replyType);
        deliver("m-8", "target", target(), "keyCategory", "REPLY", "keyNotificationText", "And this?",
                "KeyNotificationReplyType", replyType);
        // Sending the content intent records a DialogActivity start, and that intent is then built
        // into a real activity, which shows the dialog.
        posted("Like it?").contentIntent.send();
        return Robolectric.buildActivity(DialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * String.valueOf turns a missing text into "null" instead of throwing; get() throws
     * NoSuchElementException when no notification matches.
     */
    private Notification posted(String text) {
        return posted().stream().filter(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .findFirst().get();
    }

    private void assertReplied(String reply) throws Exception {
        Map<String, String> sent = awaitReply();
        // "m-7" is the first push's id, the one whose notification was tapped.
        assertEquals("m-7", sent.get("pushMessageId"));
        assertEquals(reply, sent.get("reply"));
        assertEquals(RichNotificationsSdk.getFcmToken(), sent.get("token"));
        assertEquals(app.getPackageName(), sent.get("applicationId"));
    }

    @Test
    public void yesNoDialogSendsTheCheckedAnswer() throws Exception {
        DialogActivity activity = openReplyDialog("CloseEnded");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Like it?", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());

        // "No" is checked before submitting, so "No" is the reply expected below.
        dialog.findViewById(R.id.radioButtonNo).performClick();
        dialog.findViewById(R.id.buttonSubmit).performClick();

        assertEquals(app.getString(R.string.thanks_for_reply), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertReplied("No");
    }

    @Test
    public void freeTextDialogSendsTypedTextAndRefusesAnEmptyOne() throws Exception {
        DialogActivity activity = openReplyDialog("OpenEnded");
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Sent with the field empty: a toast asks for text, the dialog stays, the activity keeps
        // running and nothing reaches the backend.
        dialog.findViewById(R.id.buttonSend).performClick();
        assertEquals(app.getString(R.string.please_enter_reply_message), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(ReplyHandler.REPLIES.isEmpty());

        ((EditText) dialog.findViewById(R.id.editReply)).setText("Love the clock");
        dialog.findViewById(R.id.buttonSend).performClick();
        assertEquals(app.getString(R.string.thanks_for_reply), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertReplied("Love the clock");
    }

    @Test
    public void inlineReplyIsSentAndTheNotificationThanks() throws Exception {
        deliver("m-7", "target", target(), "keyCategory", "REPLY", "keyNotificationText", "Like it?");
        deliver("m-8", "target", target(), "keyCategory", "REPLY", "keyNotificationText", "And this?");
        // The first action of the notification carries the RemoteInput for the inline reply.
        Notification.Action action = posted("Like it?").actions[0];
        // What the system does with text typed into the notification's reply field.
        Intent typed = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence(action.getRemoteInputs()[0].getResultKey(), "Nice widgets");
        // The typed text is keyed by the input's result key and attached with addResultsToIntent.
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), typed, results);
        // send with an intent fills it into the PendingIntent, and the idle that follows lets the
        // main looper handle the reply.
        action.actionIntent.send(app, 0, typed);
        idle();

        // Still two notifications: the answered one now has a thank-you title and no text, and
        // "And this?" remains.
        assertEquals(2, posted().size());
        assertEquals(app.getString(R.string.thank_you_for_review),
                posted().stream().filter(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT) == null).findFirst().get()
                        .extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        posted("And this?");
        assertReplied("Nice widgets");
    }
}
