/*
 * Static helpers that clear a notification builder's bubble metadata and set an audio builder's
 * capture policy to 1, the platform's allow-capture-by-all value.
 */
package compat;

import android.app.Notification;
import android.media.AudioAttributes;

public abstract class NotificationAudioCompat {

    public static void clearBubbleMetadata(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }

    public static void allowAllCapture(AudioAttributes.Builder builder) {
        builder.setAllowedCapturePolicy(1);
    }
}
