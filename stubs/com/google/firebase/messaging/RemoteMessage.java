// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a data message with a message id, made with its Builder; it carries no sender and no notification payload.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String messageId;
    private final Map<String, String> data;

    private RemoteMessage(String messageId, Map<String, String> data) {
        this.messageId = messageId;
        this.data = data;
    }

    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        public String getBody() {
            return null;
        }
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();
        private String messageId;

        public Builder(String to) {
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(messageId, new HashMap<>(data));
        }
    }
}
