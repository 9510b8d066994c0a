/*
 * Plain mutable holder whose three public string fields can be set directly or through the
 * setters, and the no-argument constructor leaves them all null.
 */
package com.valnevio.rich_notifications_sdk;

/**
 * Class {@code NotificationPayload} holds a Notification payload.
 */

public class NotificationPayload {

    public String title;
    public String text;
    public String category;

    public NotificationPayload() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
