/*
 * Shows a reply popup on a transparent window for a tapped notification and sends the user's
 * answer with its push message id. onCreate reads the text, message id and reply type extras that
 * FirebaseNotificationService puts on the launch intent. It picks the yes/no layout for the type
 * CloseEnded and the free-text layout for any other or missing type. In both dialogs the close and
 * submit buttons cancel the dialog and finish the activity, and the dismiss listener finishes it
 * on any other dismissal.
 */
package com.valnevio.rich_notifications_sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class DialogActivity extends Activity implements DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent callerIntent = getIntent();
        String notificationText = callerIntent.getStringExtra("keyNotificationText");
        String pushMessageId = callerIntent.getStringExtra("keyPushMessageId");
        // The reply type is matched case-sensitively, and a REPLY payload without
        // KeyNotificationReplyType gets the free-text dialog.
        if (callerIntent != null && callerIntent.getStringExtra("KeyNotificationReplyType") != null) {
            String replyType = callerIntent.getStringExtra("KeyNotificationReplyType");
            switch (replyType) {
                case "CloseEnded":
                    showCloseResponseDialog(notificationText, pushMessageId);
                    break;
                default:
                    showFreeResponseDialog(notificationText, pushMessageId);
                    break;

            }
        } else {
            showFreeResponseDialog(notificationText, pushMessageId);
        }
    }

    private void showCloseResponseDialog(String notificationText, String pushMessageId) {
        AlertDialog.Builder customDialog = new AlertDialog.Builder(this);
        // The view is inflated with a null parent because AlertDialog attaches it through setView,
        // so layout params on the XML root are not applied.
        View layoutView = getLayoutInflater().inflate(R.layout.close_response_popup_layout, null);

        customDialog.setView(layoutView);

        final AlertDialog dialog = customDialog.create();
        TextView textViewNotificationMessage = layoutView.findViewById(R.id.txtMessage);

        RadioGroup radioGroupItems = layoutView.findViewById(R.id.radioGroup);
        RadioButton selectRadioButtonYes = layoutView.findViewById(R.id.radioButtonYes);
        // Yes starts selected, so pressing submit without touching the group sends the Yes label.
        selectRadioButtonYes.setChecked(true);
        RadioButton selectRadioButtonNo = layoutView.findViewById(R.id.radioButtonNo);
        selectRadioButtonNo.setChecked(false);

        // Uncheck the other answer when the selection changes
        radioGroupItems.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioButtonYes) {
                selectRadioButtonNo.setChecked(false);
            } else {
                selectRadioButtonYes.setChecked(false);
            }
        });

        textViewNotificationMessage.setText(notificationText);
        ImageButton close = layoutView.findViewById(R.id.buttonClose);
        close.setOnClickListener(view -> {
            dialog.cancel();
            finish();
        });
        Button submit = layoutView.findViewById(R.id.buttonSubmit);

        submit.setOnClickListener(view -> {
            int selectedItem = radioGroupItems.getCheckedRadioButtonId();
            RadioButton radioButton = layoutView.findViewById(selectedItem);
            // The reply sent is the visible label of the checked button, so changing that button
            // text in the layout changes what Utils.sendReply receives.
            String reply = radioButton.getText().toString();
            Utils.sendReply(pushMessageId, reply);
            Toast.makeText(DialogActivity.this, R.string.thanks_for_reply, Toast.LENGTH_SHORT).show();
            dialog.cancel();
            finish();
        });

        // Dismissals by back press or by touching outside also reach onDismiss, so the activity
        // does not stay open behind a closed dialog.
        dialog.setOnDismissListener(this);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background define the popup's
            // shape instead of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }

    private void showFreeResponseDialog(String notificationText, String pushMessageId) {
        AlertDialog.Builder freeResponseDialog = new AlertDialog.Builder(this);
        View layoutView = getLayoutInflater().inflate(R.layout.free_response_popup_layout, null);
        freeResponseDialog.setView(layoutView);

        final AlertDialog dialog = freeResponseDialog.create();

        TextView textViewNotificationMessage = layoutView.findViewById(R.id.txtMessage);
        textViewNotificationMessage.setText(notificationText);

        EditText editTextReplyMsg = layoutView.findViewById(R.id.editReply);

        layoutView.findViewById(R.id.buttonClose).setOnClickListener(view -> {
            dialog.cancel();
            finish();
        });

        layoutView.findViewById(R.id.buttonSend).setOnClickListener(view -> {
            String reply = editTextReplyMsg.getText().toString();
            // When Utils.isEmpty reports the reply empty, the dialog stays open with a prompt and
            // nothing is sent.
            if (Utils.isEmpty(reply)) {
                Toast.makeText(DialogActivity.this, R.string.please_enter_reply_message, Toast.LENGTH_SHORT).show();
            } else {
                Utils.sendReply(pushMessageId, reply);
                Toast.makeText(DialogActivity.this, R.string.thanks_for_reply, Toast.LENGTH_SHORT).show();
                dialog.cancel();
                finish();
            }
        });

        dialog.setOnDismissListener(this);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This only stores the newer intent for later getIntent calls, so the dialog already built
        // in onCreate keeps the earlier message and id.
        setIntent(intent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
