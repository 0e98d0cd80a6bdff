/*
 * Pairs reminder text with an optional image, as handed from the preview loader to the alarm
 * receiver. The receiver shows the text as the notification content and the image as its large
 * icon and big picture.
 */
package com.velbetec.speechtrainer.topica.features.utilities;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationContent {

    private final Bitmap bitmap;

    private String text;

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final String getText() {
        return this.text;
    }

    public NotificationContent(String text, Bitmap bitmap) {
        this.text = text;
        this.bitmap = bitmap;
    }

    @Override
    public boolean equals(Object other) {
        // The same instance is equal; otherwise the other object must be a NotificationContent
        // whose text and bitmap both compare equal, nulls included.
        return this != other ? !(other instanceof NotificationContent) ? false : (!Intrinsics.areEqual(this.text, ((NotificationContent)other).text) ? false : Intrinsics.areEqual(this.bitmap, ((NotificationContent)other).bitmap)) : true;
    }

    @Override
    public int hashCode() {
        String textValue = this.text;
        int result = (textValue != null ? textValue.hashCode() : 0) * 31;
        Bitmap bitmapValue = this.bitmap;
        return result + (bitmapValue != null ? bitmapValue.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "NotificationContent(text=" + this.text + ", bitmap=" + this.bitmap + ")";
    }
}
