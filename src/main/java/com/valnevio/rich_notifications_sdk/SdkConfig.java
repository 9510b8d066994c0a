package com.valnevio.rich_notifications_sdk;

/**
 * Configuration used for creating request parameters: where replies to pushes are sent. Set by
 * the app through {@link RichNotificationsSdk#setConfig(SdkConfig)}.
 */
public class SdkConfig {

    private final String replyUrl;

    public SdkConfig(String replyUrl) {
        this.replyUrl = replyUrl;
    }

    public String getReplyUrl() {
        return replyUrl;
    }
}
